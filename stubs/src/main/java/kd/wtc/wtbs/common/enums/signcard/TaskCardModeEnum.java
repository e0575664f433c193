/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.signcard.TaskCardModeEnum, written from this
 * project's callers; not Kingdee's code. Which punch a take-card range takes.
 */
package kd.wtc.wtbs.common.enums.signcard;

public enum TaskCardModeEnum {

    /** The earliest punch. */
    EARLIEST("1"),
    /** The latest punch. */
    LATEST("2"),
    /** The punch nearest the point. */
    NEAREST("3"),
    /** The nearest punch before the point. */
    FORWARD("4"),
    /** The nearest punch after the point. */
    BACKWARD("5");

    private final String code;

    TaskCardModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
