/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCSource, written from this project's
 * callers; not Kingdee's code. Where a task came from; the request's "source" (the bill-apply tasks pass "1"
 * for a task started by hand).
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {

    /** Started by a user from a form. */
    MANUAL("1"),
    /** Started by the schedule. */
    SCHEDULE("2"),
    /** Started after supplementary-sign bills took effect. */
    BATCH_AD("3");

    public final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
