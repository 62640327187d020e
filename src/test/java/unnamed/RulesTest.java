package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.junit.Test;

/**
 * The rules that the day view rests on: text templates, the zone table and local days with
 * summer time.
 */
public class RulesTest {
    @Test
    public void formatFillsPlaceholdersAndDropsBadOnes() {
        Object[] params = {"a", "b", null};
        assertEquals("b.a!", Strings.format("{1}.{0}!", params));
        // A missing index, a null argument, a token that is no number, no arguments at all
        assertEquals("[][][]", Strings.format("[{3}][{2}][{x}]", params));
        assertEquals("x", Strings.format("x{0}", null));
        // An unclosed brace takes the rest as its token
        assertEquals("x a", Strings.format("x {0", params));
        assertEquals("x ", Strings.format("x {0 y", params));
        assertEquals("", Strings.format(null, params));
    }

    @Test
    public void timeZoneEntriesParseAndABrokenOneGivesNull() {
        TimeZoneEntry[] entries = TimeZoneEntry.getAllEntries();
        for (int i = 0; i < entries.length; i++) {
            assertNotNull(Strings.timeZoneData[i], entries[i]);
            assertEquals(i, entries[i].index);
        }
        assertEquals("Deutschland", entries[5].name);
        assertEquals(3600000L, entries[5].offsetMillis);
        assertTrue(entries[5].observesDst);
        assertEquals(-43200000L, entries[40].offsetMillis);
        assertFalse(entries[40].observesDst);
        String kept = Strings.timeZoneData[0];
        try {
            Strings.timeZoneData[0] = "Albanien;60";
            assertNull(TimeZoneEntry.getEntry(0));
            Strings.timeZoneData[0] = "Albanien";
            assertNull(TimeZoneEntry.getEntry(0));
        } finally {
            Strings.timeZoneData[0] = kept;
        }
    }

    @Test
    public void daysAndSummerTimeInAZone() {
        MoonCalendar cal = new MoonCalendar(3600000L, 0, utc("2000-01-21T04:40:00Z"));
        assertEquals(utc("2000-01-20T23:00:00Z"), cal.getStartOfDay());
        assertEquals(utc("2000-01-21T22:59:59.999Z"), cal.getEndOfDay());
        assertEquals(utc("2000-01-21T04:40:00Z"), cal.getUtcTime());
        // Just after local midnight the day is the next one, begun at 23:00 UTC
        cal = new MoonCalendar(3600000L, 0, utc("2000-01-21T23:30:00Z"));
        assertEquals(utc("2000-01-21T23:00:00Z"), cal.getStartOfDay());

        // Mode 0 never, mode 1 always, mode 2 from the last Sunday of March to that of October
        String[] times = {"2026-03-28T12:00:00Z", "2026-03-30T12:00:00Z", "2026-10-24T12:00:00Z", "2026-10-26T12:00:00Z"};
        long[] auto = {0, 3600000L, 3600000L, 0};
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], 0, new MoonCalendar(3600000L, 0, utc(times[i])).getDstOffset());
            assertEquals(times[i], 3600000L, new MoonCalendar(3600000L, 1, utc(times[i])).getDstOffset());
            assertEquals(times[i], auto[i], new MoonCalendar(3600000L, 2, utc(times[i])).getDstOffset());
        }
        // Summer time moves the local day, and a move across the change of time takes it up
        cal = new MoonCalendar(3600000L, 2, utc("2026-06-01T22:30:00Z"));
        assertEquals(utc("2026-06-01T22:00:00Z"), cal.getStartOfDay());
        cal = new MoonCalendar(3600000L, 2, utc("2026-03-28T12:00:00Z"));
        cal.addDays(2);
        assertEquals(3600000L, cal.getDstOffset());
    }

    private static long utc(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }
}
