/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo, written from this
 * project's callers; not Kingdee's code. A file and date whose bill plan is asked; BillPlanService fills the plan.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDatePlanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoId;
    private Date queryDate;
    private DynamicObject planDy;

    public BillDutyDatePlanInfo(Long attFileBoId, Date queryDate) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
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
}
