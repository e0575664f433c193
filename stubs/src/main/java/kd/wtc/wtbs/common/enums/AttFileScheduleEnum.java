/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.AttFileScheduleEnum, written from this
 * project's callers; not Kingdee's code. The kinds of attendance-file schedule; the key names the field that
 * holds the kind's value on a schedule row ("wtp_attfileschedule", see AttFileScheduleServiceImpl).
 */
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {

    /** Attendance mode (AttModeEnum code). */
    MODE("attmode"),
    /** Attendance card number (the field SignCardBatchService.getCardHisByDate reads as well). */
    CARD("card"),
    /** Time zone (reference to "inte_timezone"). */
    TZ("tz"),
    /** Supplementary-sign plan (reference to the plan's boid, "wtp_suppleplan"). */
    AD("ad");

    private final String key;

    AttFileScheduleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
