/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.signcard.common.WTCMatchTaskStatus, written from
 * this project's callers; not Kingdee's code. The outcome a sign-card task keeps in "matchstatus"; one per
 * sign of WTCTaskBusinessStatusEnum, its code the same text ("RUNNING" while it runs).
 */
package kd.wtc.wtbs.business.signcard.common;

public enum WTCMatchTaskStatus {

    RUNNING("RUNNING"),
    SUCCESS("SUCCESS"),
    PART_SUCCESS("PART_SUCCESS"),
    FAIL("FAIL"),
    TERMINATED("TERMINATED");

    private final String code;

    WTCMatchTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The status of a WTCTaskBusinessStatusEnum sign; FAIL for an unknown sign. */
    public static WTCMatchTaskStatus fromBySign(String sign) {
        for (WTCMatchTaskStatus status : values()) {
            if (status.code.equalsIgnoreCase(sign == null ? "" : sign.trim())) {
                return status;
            }
        }
        return FAIL;
    }
}
