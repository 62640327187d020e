/*
 * Holds one instant as local wall-clock milliseconds and converts it back to UTC on demand. The
 * local value is the UTC count plus a fixed zone offset plus a daylight-saving offset. The
 * daylight-saving offset depends on a mode: 1 adds a fixed hour, 2 applies a last-Sunday-of-March
 * to last-Sunday-of-October rule, and any other value adds nothing. That offset is cached in a
 * field and cleared whenever the stored time moves. getCalendar reads the local value through a
 * GMT Calendar so that the device zone is not applied a second time.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class MoonCalendar {
    /**
     * Local wall-clock ms, that is UTC + zoneOffsetMillis + getDstOffset(); getUtcTime and the
     * day-boundary methods undo both shifts.
     */
    private long timeMillis;
    private long zoneOffsetMillis;
    private int dstMode;
    /**
     * -1 marks the cache as stale, so every change to timeMillis must reset it, as addDays does.
     */
    private long cachedDstOffset;

    /**
     * The zone shift has to happen before getDstOffset is called, because getDstOffset subtracts
     * zoneOffsetMillis from timeMillis to get the instant it tests.
     */
    public MoonCalendar(long zoneOffsetMillis, int dstMode, long timeMillis) {
        this.zoneOffsetMillis = zoneOffsetMillis;
        this.dstMode = dstMode;
        this.cachedDstOffset = -1;
        this.timeMillis = timeMillis + this.zoneOffsetMillis;
        this.timeMillis += getDstOffset();
    }

    /**
     * The fields are set on a GMT Calendar, so they are stored unchanged as local wall-clock ms,
     * with month zero-based as in Calendar; no offset is added here.
     */
    public MoonCalendar(long zoneOffsetMillis, int dstMode,
                        int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this.zoneOffsetMillis = zoneOffsetMillis;
        this.dstMode = dstMode;
        this.cachedDstOffset = -1L;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        this.timeMillis = cal.getTime().getTime();
    }

    /**
     * The fields come from the device's default zone and are treated as the local wall-clock time.
     */
    public static MoonCalendar forNow(long zoneOffsetMillis, int dstMode) {
        Calendar cal = Calendar.getInstance();
        return new MoonCalendar(zoneOffsetMillis, dstMode,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
                cal.get(Calendar.MILLISECOND));
    }

    public final void addDays(int days) {
        // The new date may fall on the other side of a switch date, so the cached offset is
        // cleared.
        cachedDstOffset = -1;
        timeMillis += (long) days * 86400000L;
    }

    public final Calendar getCalendar() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(new Date(timeMillis));
        return cal;
    }

    public final long getUtcTime() {
        // Reverses the shift applied by the first constructor.
        return timeMillis - zoneOffsetMillis - getDstOffset();
    }

    public final long getStartOfDay() {
        long dayMs = 86400000L;
        long frac = timeMillis % dayMs;
        // For example, with a zone of 3600000, DST 0 and a local time of 05:00, frac is 5h, which
        // gives local midnight, and minus 1h gives 23:00 UTC of the previous day.
        return timeMillis - frac + 0 - zoneOffsetMillis - getDstOffset();
    }

    public final long getEndOfDay() {
        long dayMs = 86400000L;
        long frac = timeMillis % dayMs;
        // 86399999 is the last millisecond of the local day, so the result is inclusive.
        return timeMillis - frac + 86399999L - zoneOffsetMillis - getDstOffset();
    }

    public final long getDstOffset() {
        if (cachedDstOffset == -1L) {
            switch (dstMode) {
                case 2:
                    // Summer time from the last Sunday of March to the last Sunday of October
                    long localMs = timeMillis - zoneOffsetMillis;
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    cal.setTime(new Date(localMs));
                    // The switch starts at 01:00 on the last Sunday of March in the same year as
                    // localMs.
                    cal.set(Calendar.MONTH, Calendar.MARCH);
                    cal.set(Calendar.DAY_OF_MONTH, 31);
                    cal.set(Calendar.HOUR_OF_DAY, 1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    int dow1 = cal.get(Calendar.DAY_OF_WEEK);
                    // Steps back from the 31st to the last Sunday; for example, if March 31 is a
                    // Wednesday the offset is -3, giving March 28.
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + lastSundayOffset(dow1));
                    long dstStart = cal.getTime().getTime();

                    cal.set(Calendar.MONTH, Calendar.OCTOBER);
                    cal.set(Calendar.DAY_OF_MONTH, 31);
                    cal.set(Calendar.HOUR_OF_DAY, 2);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    int dow2 = cal.get(Calendar.DAY_OF_WEEK);
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + lastSundayOffset(dow2));
                    long dstEnd = cal.getTime().getTime();

                    // A half-open interval: localMs equal to dstEnd already counts as winter time.
                    cachedDstOffset = (localMs >= dstStart && localMs < dstEnd) ? 3600000L : 0L;
                    break;
                case 1:
                    cachedDstOffset = 3600000L;
                    break;
                default:
                    cachedDstOffset = 0L;
            }
        }
        return cachedDstOffset;
    }

    /**
     * Returns how many days to step back to reach Sunday; any unknown value gives 0.
     */
    private static int lastSundayOffset(int dow) {
        switch (dow) {
            case Calendar.SUNDAY: return 0;
            case Calendar.MONDAY: return -1;
            case Calendar.TUESDAY: return -2;
            case Calendar.WEDNESDAY: return -3;
            case Calendar.THURSDAY: return -4;
            case Calendar.FRIDAY: return -5;
            case Calendar.SATURDAY: return -6;
            default: return 0;
        }
    }
}
