/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.bill.SupSignBillQueryParam, written from this project's
 * callers; not Kingdee's code. Which supplementary-sign bills a bill query asks for: files, date range, statuses.
 */
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SupSignBillQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> attFileBoIds;
    private Date startDate;
    private Date endDate;
    private Set<String> billStatus;

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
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

    public Set<String> getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(Set<String> billStatus) {
        this.billStatus = billStatus;
    }
}
