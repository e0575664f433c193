/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo, written from this
 * project's callers; not Kingdee's code. A file, date and plan whose rule is asked; BillRuleService fills the
 * rule. shiftId 0 means no shift given.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDateRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoId;
    private Date queryDate;
    private DynamicObject planDy;
    private long shiftId;
    private DynamicObject ruleDy;

    public BillDutyDateRuleInfo(Long attFileBoId, Date queryDate, DynamicObject planDy, long shiftId) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.planDy = planDy;
        this.shiftId = shiftId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }
}
