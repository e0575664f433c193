/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum, written from
 * this project's callers; not Kingdee's code. The business outcome of a main task; its sign is what the task
 * entities keep in "matchstatus" ("RUNNING" while it runs).
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {

    RUNNING("RUNNING"),
    /** Every attendance file of the task succeeded (or there was none). */
    SUCCESS("SUCCESS"),
    /** Some files succeeded, some did not. */
    PART_SUCCESS("PART_SUCCESS"),
    /** No file succeeded. */
    FAIL("FAIL"),
    /** The task was stopped. */
    TERMINATED("TERMINATED");

    private final String sign;

    WTCTaskBusinessStatusEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
