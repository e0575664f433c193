/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus,
 * written from this project's callers; not Kingdee's code. The result of one attendance file of a bill-apply
 * task, kept in the task detail's "matchstatus": the result lists count "1" and "2" as run and show the
 * exception link for "2" and "4".
 */
package kd.wtc.wtbs.business.caltask.common.billapply;

public enum BillApplyTaskDetailStatus {

    SUCCESS("1"),
    FAIL("2"),
    NOTRUN("4");

    public final String code;

    BillApplyTaskDetailStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
