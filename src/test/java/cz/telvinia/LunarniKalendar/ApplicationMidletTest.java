/*
 * Drives the MIDlet through MicroEmulator's headless host and checks the screens and commands a
 * user would meet. Each test launches the MIDlet with in-memory record stores, then polls the
 * current Displayable with await until the expected screen appears, because screens change on the
 * host's own threads. Commands are looked up by label on the current UI and fired through
 * DisplayAccess.commandAction. showDay reaches the private moonCalendar field by reflection to
 * jump to a date. writeLicence and the Settings edits rewrite record stores directly before
 * restart, so the next start reads them.
 */
package cz.telvinia.LunarniKalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.Strings;

/**
 * The jobs of the MIDlet, each run through MicroEmulator's headless host as a user would: the
 * screens it shows and the commands they carry.
 */
public class ApplicationMidletTest {
    /**
     * Expected opening sentences for 21 January 2000 under the default zone and summer-time mode;
     * the zone and summer-time tests expect these times moved by one hour.
     */
    private static final String FULL_MOON_2000 = "Der Mond durchwandert den Krebs. Um 4:58 tritt er in den Löwen ein."
            + " Vollmond tritt ein am um 5:40 Uhr.";

    @Test
    public void startShowsSplashThenTodaysDayView() {
        long started = System.currentTimeMillis();
        // Launched here rather than through start so the splash screen can be caught before the
        // day view replaces it.
        Headless.main(new String[] {"--rms", "memory", "--quiet", ApplicationMidlet.class.getName()});
        assertEquals("unnamed.SplashCanvas", await(d -> d != null).getClass().getName());
        Form day = awaitDayView();
        // The time is measured from before the launch, so host start-up counts towards the 1.9
        // seconds.
        assertTrue(System.currentTimeMillis() - started >= 1900);
        assertEquals(title(LocalDate.now()), day.getTitle());
        assertTrue(text(day).startsWith("Der Mond durchwandert "));
        assertTrue(text(day).contains("\nEssenzen: "));
    }

    @Test
    public void dayViewShowsTheMoonAndEverySection() throws Exception {
        Form day = start();
        showDay(LocalDate.of(2000, 1, 21));
        assertEquals("Fr 21.1.2000", day.getTitle());
        // The whole form is compared line by line as text builds it, with [image] standing for the
        // ImageItem between Farben and Steine.
        assertEquals(FULL_MOON_2000 + "\nTipp des Tages: Während des Tages leichte Speise essen oder fasten."
                + " Ausreichend Wasser oder Kräutertee trinken.\nKörperteile: Der Mond im Krebs beeinflusst das Lymphsystem,"
                + " die Brüste und weiblichen Organe, den unteren Teil der Lunge, Speiseröhre, Magen, Leber, Galle,"
                + " Bauchspeicheldrüse, Zwerchfell und Gelenkknorpel.\nKörperpflege: Die Haare nicht schneiden und, wenn"
                + " möglich, auch nicht waschen. Es können sich Schuppen bilden. Geeignete Zeit für Hautreinigung und entspannende und entgiftende Massagen.\n"
                + "Haushalt: Pflanzen gießen. Gut für Wäschewaschen und Fleckenentfernen. Ungeeignete Zeit für Malerarbeiten.\n"
                + "Garten: Tag des Blattes mit abnehmender Kraft. Geeigneter Tag für Rasen mähen, Blumen düngen,"
                + " Blattgemüse säen und pflanzen.\nChakra: Der Mond im Krebs beeinflusst zweites Chakra (Svādhisthāna)."
                + " Diese Chakra können Sie durch Benutzung der unten angeführten Farben, Steine und Essenzen harmonisieren.\n"
                + "Farben: orange\n[image]\nSteine: Karneol, Mondstein\nEssenzen: Ylang Ylang, Sandelholz", text(day));
        // Yoga fasting 11 days after the full moon
        showDay(LocalDate.of(2000, 2, 1));
        assertTrue(text(day).contains("\nTipp des Tages: Yoga-Fastentag. Ausreichend Wasser oder Kräutertee trinken.\n"));
        // Before the data starts, and after it ends
        showDay(LocalDate.of(1999, 12, 31));
        assertEquals("Für diesen Tag wurden keine Angaben gefunden.", text(day));
        showDay(LocalDate.of(2041, 1, 1));
        assertEquals("Für diesen Tag wurden keine Angaben gefunden.", text(day));
    }

    @Test
    public void gesternMovesBackOneDay() {
        Form day = start();
        // The same Form object is read after the command, so the day view is expected to be
        // updated in place rather than replaced.
        press("Gestern");
        assertEquals(title(LocalDate.now().minusDays(1)), day.getTitle());
    }

    @Test
    public void morgenIsRefusedInTheTrial() {
        Form day = start();
        press("Morgen");
        // In the trial Morgen shows an Alert instead of moving, and the date stays on today.
        assertEquals("Diese Funktion ist in der Probeversion nicht erlaubt.", ((Alert) current()).getString());
        assertEquals(title(LocalDate.now()), day.getTitle());
    }

    @Test
    public void zeitzoneMovesTheShownTimes() throws Exception {
        Form day = start();
        List zones = openSetting(0);
        // Index 5 is the default zone entry, which has a one-hour offset.
        assertEquals(5, zones.getSelectedIndex());
        // Großbritannien lies one hour behind the default, so 4:58 becomes 3:58 and 5:40 becomes
        // 4:40.
        zones.setSelectedIndex(indexOf(zones, "Großbritannien"), true);
        // The effect is checked only after both settings screens are left through Zurück.
        leaveSettings();
        showDay(LocalDate.of(2000, 1, 21));
        assertTrue(text(day).startsWith("Der Mond durchwandert den Krebs. Um 3:58 tritt er in den Löwen ein."
                + " Vollmond tritt ein am um 4:40 Uhr.\n"));
    }

    @Test
    public void sommerzeitMovesTheShownTimesAndMarksThem() throws Exception {
        Form day = start();
        List modes = openSetting(1);
        assertArrayEquals(new String[] {"Ausgeschaltet", "Eingeschaltet", "Automatisch"}, entries(modes));
        // The default is Automatisch; on 21 January it adds no hour, which is why FULL_MOON_2000
        // carries no (SZ) mark.
        assertEquals(2, modes.getSelectedIndex());
        // Eingeschaltet adds one hour all year, so 4:58 becomes 5:58 and each time gains the (SZ)
        // mark.
        modes.setSelectedIndex(1, true);
        leaveSettings();
        showDay(LocalDate.of(2000, 1, 21));
        assertTrue(text(day).startsWith("Der Mond durchwandert den Krebs. Um 5:58 (SZ) tritt er in den Löwen ein."
                + " Vollmond tritt ein am um 6:40 (SZ) Uhr.\n"));
        // A zone without summer time offers no automatic mode
        List zones = openSetting(0);
        zones.setSelectedIndex(indexOf(zones, "Island"), true);
        // Only one Zurück is pressed, so the host stays on the Einstellen list; openSetting cannot
        // be used from here because it starts from the day view.
        press("Zurück");
        await(d -> d instanceof List && "Einstellen".equals(d.getTitle()));
        // Entry 1 of Einstellen is the summer-time list, which for Island must now offer only two
        // modes.
        display().commandAction(List.SELECT_COMMAND, select(1));
        assertArrayEquals(new String[] {"Ausgeschaltet", "Eingeschaltet"}, entries(await(List.class, "Sommerzeit")));
    }

    @Test
    public void abbildenHidesTheSectionsThatAreSwitchedOff() throws Exception {
        Form day = start();
        List sections = openSetting(2);
        // One flag per section of the day view that can be switched off.
        assertEquals(6, sections.size());
        // Only the second flag, Körperteile, stays on, so the form keeps the moon lines as item 0
        // plus that one section.
        sections.setSelectedFlags(new boolean[] {false, true, false, false, false, false});
        leaveSettings();
        showDay(LocalDate.of(2000, 1, 21));
        assertEquals(2, day.size());
        assertEquals("Körperteile:", day.get(1).getLabel());
    }

    @Test
    public void lizenzShowsTheNumberAndTheTrialsEnd() {
        start();
        Form licence = openLicence();
        assertEquals("Lizenznummer:", licence.get(0).getLabel());
        // The number is 12 characters, each drawn from this fixed alphabet.
        assertTrue(((StringItem) licence.get(0)).getText().matches("[pjxhu7vs6kew84tn2bc9f3yzamr5d]{12}"));
        assertEquals("Die Probezeit läuft ab:", licence.get(1).getLabel());
        LocalDate end = LocalDate.now().plusDays(7);
        // The trial ends 7 days after the first start and is shown as day.month.year without
        // leading zeros.
        assertEquals(end.getDayOfMonth() + "." + end.getMonthValue() + "." + end.getYear(), ((StringItem) licence.get(1)).getText());
        // Called only to assert that the licence form carries an Aktivierung command.
        command("Aktivierung");
    }

    @Test
    public void aktivierenRefusesAWrongKeyAndClearsTheField() {
        start();
        openLicence();
        press("Aktivierung");
        Form keyForm = await(Form.class, "Aktivierung");
        Command submit = command("Aktivieren");
        TextField field = (TextField) keyForm.get(0);
        // A key of the right alphabet, an empty one, and one with a character outside the alphabet
        for (String key : new String[] {"PJXHU7VS6KEW", "", "pjxhu7vs6ke1"}) {
            field.setString(key);
            // The command is fired at keyForm directly because after the first pass the current
            // screen is the Alert.
            display().commandAction(submit, keyForm);
            // The key doubles as the assertion message, so a failure names the input that got
            // through.
            assertEquals(key, "Der Aktivierungsschlüssel ist ungültig.", ((Alert) current()).getString());
            // The field must be emptied after each refusal, so the next pass starts from a blank
            // field.
            assertEquals("", field.getString());
        }
    }

    @Test
    public void anExpiredTrialKeepsOnlyEndeAndLizenz() throws Exception {
        start();
        // The trial ended one day ago and began seven days before that, the same 7-day span the
        // licence test sees.
        long end = System.currentTimeMillis() - 86400000L;
        writeLicence("pjxhu7vs6kew", end - 7 * 86400000L, end);
        Form day = restart();
        assertEquals("Die Gültigkeit der Probeversion ist abgelaufen. Aktivieren Sie auf http://www.vendor.example/Mobile/.",
                text(day));
        // Once expired, only these two commands remain on the day view.
        assertArrayEquals(new String[] {"Ende", "Lizenz"}, commandLabels());
    }

    @Test
    public void settingsAndLicenceAreKeptAcrossStarts() throws Exception {
        start();
        // Read before the restart so that the licence number can be compared after it.
        String number = ((StringItem) openLicence().get(0)).getText();
        press("Zurück");
        awaitDayView();
        List zones = openSetting(0);
        zones.setSelectedIndex(indexOf(zones, "Island"), true);
        leaveSettings();
        restart();
        // The same number after restarting shows it was read back from the Licence store rather
        // than made anew.
        assertEquals(number, ((StringItem) openLicence().get(0)).getText());
        press("Zurück");
        awaitDayView();
        zones = openSetting(0);
        assertEquals("Island", zones.getString(zones.getSelectedIndex()));
        leaveSettings();
        // A settings record too short to read leaves the store closed
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        // The most recent record is replaced; restart still has to reach the day view with this
        // record in place.
        store.setRecord(store.getNextRecordID() - 1, new byte[] {0, 0, 0, 7}, 0, 4);
        store.closeRecordStore();
        restart();
        RecordStore.deleteRecordStore("Settings");
    }

    @Test
    public void pauseDropsTheScreensAndResumeShowsTheDayView() throws Exception {
        Form day = start();
        press("Einstellen");
        await(List.class, "Einstellen");
        // pauseApp and startApp are called straight on the MIDlet, without going through the
        // launcher.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Form resumed = awaitDayView();
        // Resuming builds a new day view instead of showing the screens that were open before the
        // pause.
        assertNotSame(day, resumed);
        assertEquals(title(LocalDate.now()), resumed.getTitle());
    }

    @Test
    public void endeReturnsToTheLauncher() {
        start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        press("Ende");
        await(List.class, "Launcher");
        // After Ende the host's launcher runs in place of the MIDlet, so the current MIDlet is a
        // different object.
        assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
    }

    // Helpers

    /**
     * Starts the MIDlet in a new headless host with empty record stores and waits for its day
     * view.
     */
    private static Form start() {
        Headless.main(new String[] {"--rms", "memory", "--quiet", ApplicationMidlet.class.getName()});
        return awaitDayView();
    }

    /**
     * Ends the MIDlet and starts it again in the same host, as its launcher does.
     */
    private static Form restart() {
        press("Ende");
        // Waits for the launcher so that the old MIDlet has ended before initMIDlet starts a new
        // one in the same host, which keeps the in-memory record stores.
        await(List.class, "Launcher");
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitDayView();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        return display().getCurrent();
    }

    private static Displayable await(Predicate<Displayable> shown) {
        // Polls every 50 ms for at most 10 seconds.
        long until = System.currentTimeMillis() + 10000;
        while (true) {
            // Before the host has set up a MIDlet there is no MIDletAccess; the screen then counts
            // as null, which the splash test's d != null waits past.
            Displayable d = MIDletBridge.getMIDletAccess() == null ? null : current();
            if (shown.test(d)) {
                return d;
            }
            // Once the deadline passes, fails with the last screen seen in the message.
            assertTrue("screen not shown, now " + d, System.currentTimeMillis() < until);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Form awaitDayView() {
        // The day view is recognised by its title, two non-blank characters, a space and
        // day.month.year, as in "Fr 21.1.2000"; the settings and licence screens have other
        // titles.
        return (Form) await(d -> d instanceof Form && d.getTitle() != null && d.getTitle().matches("\\S\\S \\d+\\.\\d+\\.\\d+"));
    }

    private static <T extends Displayable> T await(Class<T> type, String title) {
        return type.cast(await(d -> type.isInstance(d) && title.equals(d.getTitle())));
    }

    private static Command command(String label) {
        // Labels come from the same commands vector in the same order, so their index picks the
        // matching CommandUI.
        int i = Arrays.asList(commandLabels()).indexOf(label);
        assertTrue("no command " + label + " on " + current().getTitle(), i >= 0);
        return ((CommandUI) display().getCurrentUI().getCommandsUI().elementAt(i)).getCommand();
    }

    private static String[] commandLabels() {
        Vector commands = display().getCurrentUI().getCommandsUI();
        String[] labels = new String[commands.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((CommandUI) commands.elementAt(i)).getCommand().getLabel();
        }
        return labels;
    }

    private static void press(String label) {
        display().commandAction(command(label), current());
    }

    /**
     * Selects an entry of the implicit list Einstellen, which is current.
     */
    private static List select(int index) {
        List settings = (List) current();
        // Selecting alone opens nothing; openSetting still fires List.SELECT_COMMAND on the list.
        settings.setSelectedIndex(index, true);
        return settings;
    }

    /**
     * From the day view, opens Einstellen and the setting at the given index.
     */
    private static List openSetting(int index) {
        press("Einstellen");
        await(List.class, "Einstellen");
        display().commandAction(List.SELECT_COMMAND, select(index));
        // Each setting screen is titled with its entry of Strings.settingLabels, so index must lie
        // within that array.
        return await(List.class, Strings.settingLabels[index]);
    }

    /**
     * Leaves the open setting and Einstellen with Zurück, back to the day view.
     */
    private static void leaveSettings() {
        press("Zurück");
        await(List.class, "Einstellen");
        press("Zurück");
        awaitDayView();
    }

    private static Form openLicence() {
        press("Lizenz");
        return await(Form.class, "Lizenz");
    }

    private static int indexOf(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return i;
            }
        }
        // An entry that is not in the list fails the test, with the entry as the message.
        throw new AssertionError(entry);
    }

    private static String[] entries(List list) {
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    /**
     * Moves the MIDlet's shown date to the given day, a day past it and then back with Gestern.
     */
    private static void showDay(LocalDate date) throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Field field = midlet.getClass().getDeclaredField("moonCalendar");
        field.setAccessible(true);
        Object moonCalendar = field.get(midlet);
        // Calendar months run from 0, hence the +1 below.
        Calendar shown = (Calendar) moonCalendar.getClass().getMethod("getCalendar").invoke(moonCalendar);
        LocalDate from = LocalDate.of(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, shown.get(Calendar.DAY_OF_MONTH));
        // Moves one day past the target, because pressing Gestern is what redraws the form; for
        // example, going from 21.1.2000 to 1.2.2000 adds 12 days to land on 2.2.2000, and Gestern
        // then shows 1.2.2000.
        moonCalendar.getClass().getMethod("addDays", int.class).invoke(moonCalendar, (int) ChronoUnit.DAYS.between(from, date) + 1);
        press("Gestern");
    }

    private static String title(LocalDate date) {
        // getValue gives 1 for Monday up to 7 for Sunday, so the array starts with Monday;
        // 21.1.2000 is a Friday, value 5, index 4.
        return Strings.weekdayAbbreviations[date.getDayOfWeek().getValue() - 1] + " "
                + date.getDayOfMonth() + "." + date.getMonthValue() + "." + date.getYear();
    }

    /**
     * The form's items, a line each: label and text, or [image].
     */
    private static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // A label is followed by one space, and items without a label add nothing before their
            // text.
            text.append(i > 0 ? "\n" : "").append(item.getLabel() == null ? "" : item.getLabel() + " ");
            // Any item that is not an ImageItem is cast to StringItem, so another item type would
            // throw ClassCastException.
            text.append(item instanceof ImageItem ? "[image]" : ((StringItem) item).getText());
        }
        return text.toString();
    }

    private static void writeLicence(String key, long start, long end) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeChars writes two bytes per char, so a 12-character key takes 24 bytes, and the two
        // longs bring the record to 40 bytes.
        out.writeChars(key);
        out.writeLong(start);
        out.writeLong(end);
        // Opened without create, so the store must already exist from an earlier start; the last
        // record ID is the most recently added record.
        RecordStore store = RecordStore.openRecordStore("Licence", false);
        store.setRecord(store.getNextRecordID() - 1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }
}
