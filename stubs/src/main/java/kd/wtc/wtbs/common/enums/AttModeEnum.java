/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.AttModeEnum, written from this project's callers;
 * not Kingdee's code. The attendance modes: no card, once card, many cards (the codes an attendance file's mode
 * schedule carries).
 */
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {

    /** No punch card. */
    NO_CARD("0"),
    /** One card a day. */
    ONES_CARD("1"),
    /** A card at each must-sign point. */
    MANY_CARD("2");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
