/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus, written from this
 * project's callers; not Kingdee's code. The state of one task detail (one attendance file), kept in
 * "taskdetailstate"; the codes are those of the project's MatchStatusEnum.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {

    /** Running (its sub-task has started). */
    ACCOUNTING("ACCOUNTING"),
    SUCCESS("SUCCESS"),
    FAIL("FAIL"),
    /** Not run (waiting, stopped or skipped). */
    NOT_ACCOUNT("NOT_ACCOUNT");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The status of that code, or null. */
    public static WTCTaskDetailStatus from(String code) {
        for (WTCTaskDetailStatus status : values()) {
            if (status.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return status;
            }
        }
        return null;
    }
}
