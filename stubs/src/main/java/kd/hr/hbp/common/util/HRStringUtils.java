/*
 * Stand-in for the HR platform class kd.hr.hbp.common.util.HRStringUtils, written from this project's
 * callers; not Kingdee's code.
 */
package kd.hr.hbp.common.util;

/**
 * Null-tolerant string checks: two nulls are equal, and a null never ends with anything.
 */
public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return text != null && suffix != null && text.toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
