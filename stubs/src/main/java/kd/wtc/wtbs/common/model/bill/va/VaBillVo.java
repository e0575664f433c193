/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.va.VaBillVo, written from this project's
 * callers; not Kingdee's code. A validated leave bill of a file, as the leave service answers it: its time range.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;

public class VaBillVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String billNo;
    private Long attFileBoId;
    private Date startDateTime;
    private Date endDateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
