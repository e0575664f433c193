/*
 * Stand-in for the HR platform class kd.hr.hbp.common.util.HRCollUtil, written from this project's callers;
 * not Kingdee's code.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {

    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
