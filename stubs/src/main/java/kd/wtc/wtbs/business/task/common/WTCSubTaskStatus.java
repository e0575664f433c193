/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCSubTaskStatus, written from this
 * project's callers; not Kingdee's code. The run state of a sub-task (one shard), kept in "subtaskstatus".
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {

    WAITING("WAITING"),
    RUNNING("RUNNING"),
    FINISHED("FINISHED"),
    ERROR("ERROR"),
    TERMINATED("TERMINATED");

    private final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnd() {
        return this == FINISHED || this == ERROR || this == TERMINATED;
    }

    /** The status of that code, WAITING for an unknown or empty code. */
    public static WTCSubTaskStatus from(String code) {
        for (WTCSubTaskStatus status : values()) {
            if (status.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return status;
            }
        }
        return WAITING;
    }
}
