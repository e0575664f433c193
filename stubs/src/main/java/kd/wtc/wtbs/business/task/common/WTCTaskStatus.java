/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCTaskStatus, written from this
 * project's callers; not Kingdee's code. The run state of a main task, kept in its "taskstatus" field.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {

    /** Saved, not started yet. */
    WAITING("WAITING"),
    RUNNING("RUNNING"),
    /** A stop was asked for; the sub-tasks still to run are not run. */
    TERMINATING("TERMINATING"),
    TERMINATED("TERMINATED"),
    ALL_FINISHED("ALL_FINISHED");

    private final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Whether the task has come to an end (finished or terminated). */
    public boolean isEnd() {
        return this == ALL_FINISHED || this == TERMINATED;
    }

    /** The status of that code, WAITING for an unknown or empty code. */
    public static WTCTaskStatus from(String code) {
        for (WTCTaskStatus status : values()) {
            if (status.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return status;
            }
        }
        return WAITING;
    }
}
