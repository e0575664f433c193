/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.signcard.SupplementModeEnum, written from this
 * project's callers; not Kingdee's code. Which punches the auto sign-card task supplements (a supplement rule's
 * type).
 */
package kd.wtc.wtbs.common.enums.signcard;

public enum SupplementModeEnum {

    /** Both the start and the end punch. */
    NONE("0"),
    /** Both, when the day already has an effective punch. */
    ONCE("1"),
    /** Only the end punch (the start is not supplemented). */
    START("2"),
    /** Only the start punch (the end is not supplemented). */
    END("3");

    private final String code;

    SupplementModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
