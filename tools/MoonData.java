import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.time4j.Moment;
import net.time4j.calendar.astro.MoonPhase;
import net.time4j.calendar.astro.MoonPosition;
import net.time4j.calendar.astro.Zodiac;

/**
 * Writes the day view's moon data file, res/data/moon.dat, from the Moon's positions as Time4J
 * computes them: the sign entries of the tropical zodiac and the four quarter phases, from
 * 2000-01-01 00:00 UTC to the end of 2040.
 *
 * Layout, as ApplicationMidlet.refreshMainForm reads it: byte 0 unused; bytes 1-5 the start
 * (year - 2000, month, day, hour, minute, UTC); byte 6 the sign at the start as an index into
 * Strings.zodiacAccusative (0 Aquarius ... 11 Capricorn); byte 7 the last quarter phase before
 * the start (0 new moon ... 3 last quarter); bytes 8-21 unused; then one 16-bit little-endian
 * record per event: the whole minutes since the previous event in the top 12 bits, the type in
 * the low 4 (0 sign entry, 1 quarter phase).
 *
 * Run: java -cp time4j-base-5.9.4.jar tools/MoonData.java OUTPUT
 */
public final class MoonData {
    private static final Instant START = Instant.parse("2000-01-01T00:00:00Z");
    private static final Instant END = Instant.parse("2041-01-01T00:00:00Z");
    private static final MoonPhase[] PHASES = {
            MoonPhase.NEW_MOON, MoonPhase.FIRST_QUARTER, MoonPhase.FULL_MOON, MoonPhase.LAST_QUARTER
    };

    public static void main(String[] args) throws IOException {
        Moment start = Moment.from(START);
        Moment end = Moment.from(END);

        // Sign at the start and every later entry into the next of the twelve signs
        Zodiac sign = Zodiac.signPassedByMoon(start);
        int startSign = signIndex(sign);
        List<long[]> events = new ArrayList<>();
        Moment at = start;
        while (true) {
            sign = nextSign(sign);
            at = MoonPosition.inSignOf(sign).atMomentOfEntry(at);
            if (!at.isBefore(end)) {
                break;
            }
            events.add(new long[] {millis(at), 0});
        }

        // The last quarter phase before the start, then every phase after it
        int startPhase = 0;
        Moment last = null;
        for (int i = 0; i < PHASES.length; i++) {
            Moment m = PHASES[i].before(start);
            if (last == null || m.isAfter(last)) {
                last = m;
                startPhase = i;
            }
        }
        at = start;
        for (int i = startPhase + 1; ; i++) {
            at = PHASES[i % PHASES.length].after(at);
            if (!at.isBefore(end)) {
                break;
            }
            events.add(new long[] {millis(at), 1});
        }
        events.sort((a, b) -> Long.compare(a[0], b[0]));

        byte[] header = new byte[22];
        // 2000 (year - 2000 = 0), January, 1st, 00:00
        header[2] = 1;
        header[3] = 1;
        header[6] = (byte) startSign;
        header[7] = (byte) startPhase;
        try (OutputStream out = new FileOutputStream(args[0])) {
            out.write(header);
            long startMillis = START.toEpochMilli();
            long previousMinute = 0;
            for (long[] event : events) {
                // Rounded against the start, so that the gaps do not drift
                long minute = Math.round((event[0] - startMillis) / 60000.0);
                long gap = minute - previousMinute;
                if (gap < 0 || gap > 4095) {
                    throw new IllegalStateException("Gap of " + gap + " minutes before minute " + minute);
                }
                int record = (int) (gap << 4 | event[1]);
                out.write(record & 0xff);
                out.write(record >>> 8);
                previousMinute = minute;
            }
        }
        System.out.println(events.size() + " events written to " + args[0]);
    }

    /**
     * The sign that the Moon enters after the given one; Ophiuchus is a constellation, not a sign.
     */
    private static Zodiac nextSign(Zodiac sign) {
        Zodiac next = sign.next();
        return next == Zodiac.OPHIUCHUS ? next.next() : next;
    }

    /**
     * Strings.zodiacAccusative starts with Aquarius, two places before Aries.
     */
    private static int signIndex(Zodiac sign) {
        int ordinal = sign.ordinal() > Zodiac.OPHIUCHUS.ordinal() ? sign.ordinal() - 1 : sign.ordinal();
        return (ordinal + 2) % 12;
    }

    private static long millis(Moment moment) {
        return moment.getPosixTime() * 1000L + moment.getNanosecond() / 1000000;
    }
}
