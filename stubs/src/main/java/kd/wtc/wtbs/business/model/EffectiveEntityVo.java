/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.model.EffectiveEntityVo, written from this
 * project's callers; not Kingdee's code. A bill in effect for a date range (id, bill number, range, form).
 */
package kd.wtc.wtbs.business.model;

import java.io.Serializable;
import java.util.Date;

public class EffectiveEntityVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String billno;
    private Date startDate;
    private Date endDate;
    private String formId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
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

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
