/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam, written from this
 * project's callers; not Kingdee's code. What the plan rule engine answers for one question: the rule found (or
 * null).
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineOutParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private PlanRuleEngineInParam inParam;
    private DynamicObject rule;

    public PlanRuleEngineOutParam() {
    }

    public PlanRuleEngineOutParam(PlanRuleEngineInParam inParam, DynamicObject rule) {
        this.inParam = inParam;
        this.rule = rule;
    }

    public PlanRuleEngineInParam getInParam() {
        return inParam;
    }

    public void setInParam(PlanRuleEngineInParam inParam) {
        this.inParam = inParam;
    }

    public DynamicObject getRule() {
        return rule;
    }

    public void setRule(DynamicObject rule) {
        this.rule = rule;
    }
}
