/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam, written from this
 * project's callers; not Kingdee's code. What the plan rule engine is asked with: file, date, plan and shift.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class PlanRuleEngineInParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObject attFile;
    private Date date;
    private DynamicObject plan;
    private Shift shift;

    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DynamicObject getPlan() {
        return plan;
    }

    public void setPlan(DynamicObject plan) {
        this.plan = plan;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }
}
