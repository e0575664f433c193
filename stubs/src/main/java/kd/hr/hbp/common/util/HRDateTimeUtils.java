/*
 * Stand-in for the HR platform class kd.hr.hbp.common.util.HRDateTimeUtils, written from this project's
 * callers; not Kingdee's code.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date convertDate(long millis) {
        return new Date(millis);
    }
}
