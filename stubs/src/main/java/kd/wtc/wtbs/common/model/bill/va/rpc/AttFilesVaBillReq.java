/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.va.rpc.AttFilesVaBillReq, written from this
 * project's callers; not Kingdee's code. Asks the leave service for the leave bills of files over a date range in
 * a bill state.
 */
package kd.wtc.wtbs.common.model.bill.va.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AttFilesVaBillReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The bill states asked for. */
    public enum BILL_STATE {
        /** Audited and in effect. */
        VALIDATED
    }

    private ArrayList<Long> attFileBoIds;
    private Date startDate;
    private Date endDate;
    private BILL_STATE billStateEnum;

    public ArrayList<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(ArrayList<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BILL_STATE getBillStateEnum() {
        return billStateEnum;
    }

    public void setBillStateEnum(BILL_STATE billStateEnum) {
        this.billStateEnum = billStateEnum;
    }
}
