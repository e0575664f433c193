/*
 * Pairs a time zone ID with a time difference; both are primitives, so an unset instance holds 0
 * for each rather than null.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

public class TimeZoneVo {
    private long timeZoneId;
    private int timeDiff;

    public long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }
}
