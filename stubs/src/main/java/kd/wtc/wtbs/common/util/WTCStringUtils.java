/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.WTCStringUtils, written from this project's callers;
 * not Kingdee's code. Emptiness checks and joining of field names.
 */
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The parts joined with ",", e.g. a select list "id,boid". */
    public static String joinOnComma(String... parts) {
        return join(",", parts);
    }

    /** The parts joined with ".", e.g. a property path "personid.id". */
    public static String joinOnDot(String... parts) {
        return join(".", parts);
    }

    /** The parts written one after the other, e.g. joinStr("ad", ".", "id") = "ad.id". */
    public static String joinStr(String... parts) {
        return join("", parts);
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(parts[i]);
        }
        return text.toString();
    }
}
