/*
 * Paints a static splash screen: first a white fill over the whole canvas, then a bold title and a
 * plain credit line. Each line is centred horizontally, and the two lines together are centred
 * vertically.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas {
    public final void paint(Graphics g) {
        clearBackground(g);
        drawSplash(g, 0);
    }

    private void clearBackground(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, super.getWidth(), super.getHeight());
    }

    private void drawSplash(Graphics g, int color) {
        g.setColor(color);
        String title = "Mondkalender";
        Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(titleFont);
        int titleW = titleFont.stringWidth(title);
        int titleH = titleFont.getHeight();
        // For example, with titleH 20: spacing is 10 and blockH is 50, so on a 200px-high canvas
        // the title sits at y 75 and the credit at y 105.
        int spacing = titleH / 2;
        // The block reserves titleH for the credit line as well, even though the credit uses a
        // different font style.
        int blockH = titleH * 2 + spacing;
        int x = (this.getWidth() - titleW) / 2;
        int y = (this.getHeight() - blockH) / 2;
        // In MIDP an anchor of 0 is read as TOP|LEFT, so x and y give the text's top-left corner.
        g.drawString(title, x, y, 0);
        String credit = "© www.vendor.example";
        y += titleH + spacing;
        Font creditFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int creditW = creditFont.stringWidth(credit);
        x = (this.getWidth() - creditW) / 2;
        g.setFont(creditFont);
        g.drawString(credit, x, y, 0);
    }
}
