/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.signcard.OnceCardModeEnum, written from this
 * project's callers; not Kingdee's code. How a once card is taken (a shift's one-card type).
 */
package kd.wtc.wtbs.common.enums.signcard;

public enum OnceCardModeEnum {

    /** Any punch in the shift's range. */
    RANGE("0"),
    /** Around the shift start. */
    START("1"),
    /** Around the shift end. */
    END("2"),
    /** Outside the rest times. */
    NOT_REST("3"),
    /** Inside the rest times. */
    REST("4");

    private final String code;

    OnceCardModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
