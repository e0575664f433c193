/*
 * Stand-in for the HR platform class kd.hr.hbp.common.util.HRMapUtils, written from this project's callers;
 * not Kingdee's code.
 */
package kd.hr.hbp.common.util;

import java.util.Map;

public class HRMapUtils {

    private HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
