/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail,
 * written from this project's callers; not Kingdee's code. A task detail of a bill-apply task: besides the
 * state, how many sign rows of the file there were, passed and failed, and the file's result.
 */
package kd.wtc.wtbs.business.caltask.common.billapply;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public class BillApplyTaskDetail extends WTCCalTaskDetailEntity {

    private static final long serialVersionUID = 1L;

    private int total;
    private int success;
    private int fail;
    private BillApplyTaskDetailStatus status;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public BillApplyTaskDetailStatus getStatus() {
        return status;
    }

    public void setStatus(BillApplyTaskDetailStatus status) {
        this.status = status;
    }
}
