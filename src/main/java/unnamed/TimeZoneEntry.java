package unnamed;

public final class TimeZoneEntry {
    public int index;
    public String name;
    public long offsetMillis;
    public int dstMode;
    public boolean observesDst;

    private TimeZoneEntry() {
    }

    /**
     * Splits on the first two ';' only, so a third ';' stays in the DST mode field and makes parseInt
     * throw. Returns null when there are fewer than two separators. For example,
     * "Deutschland;60;2" gives 60 * 60000 = 3600000 ms and observesDst true.
     */
    private static TimeZoneEntry parseEntry(int idx, String raw) {
        String[] parts = new String[3];
        int sep1 = raw.indexOf(';');
        if (sep1 == -1) {
            return null;
        }
        parts[0] = raw.substring(0, sep1);
        String rest = raw.substring(sep1 + 1);
        int sep2 = rest.indexOf(';');
        if (sep2 == -1) {
            return null;
        }
        parts[1] = rest.substring(0, sep2);
        parts[2] = rest.substring(sep2 + 1);
        TimeZoneEntry entry = new TimeZoneEntry();
        entry.index = idx;
        entry.name = parts[0];
        // The long literal forces long multiplication, so minute offsets such as -720 give
        // -43200000 without int overflow.
        entry.offsetMillis = Integer.parseInt(parts[1]) * 60000L;
        entry.dstMode = Integer.parseInt(parts[2]);
        entry.observesDst = entry.dstMode == 2;
        return entry;
    }

    /**
     * An idx outside timeZoneData throws ArrayIndexOutOfBoundsException.
     */
    public static TimeZoneEntry getEntry(int idx) {
        return parseEntry(idx, Strings.timeZoneData[idx]);
    }

    /**
     * Slots stay null for entries that fail to parse, and the array order matches timeZoneData.
     */
    public static TimeZoneEntry[] getAllEntries() {
        TimeZoneEntry[] out = new TimeZoneEntry[Strings.timeZoneData.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = getEntry(i);
        }
        return out;
    }
}
