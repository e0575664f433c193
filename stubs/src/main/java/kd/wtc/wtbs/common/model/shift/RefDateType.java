/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.model.shift.RefDateType, written from this project's
 * callers; not Kingdee's code. The day a shift time refers to: the day before, the day itself or the next day.
 */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {

    LASTDAY("-1"),
    CURRENTDAY("0"),
    NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }

    /** The days to add to the shift date: -1, 0 or 1 (0 for an unknown code). */
    public static int dayOffset(String code) {
        if (LASTDAY.code.equals(code)) {
            return -1;
        }
        return NEXTDAY.code.equals(code) ? 1 : 0;
    }
}
