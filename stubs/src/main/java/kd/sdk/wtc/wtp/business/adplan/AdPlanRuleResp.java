/*
 * Stand-in for the wtbs product SDK class kd.sdk.wtc.wtp.business.adplan.AdPlanRuleResp, written from this
 * project's callers; not Kingdee's code. The answer to an AdPlanRuleQuery: the plan and the rule found (each may
 * be null).
 */
package kd.sdk.wtc.wtp.business.adplan;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class AdPlanRuleResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AdPlanRuleQuery query;
    private final DynamicObject plan;
    private final DynamicObject rule;

    public AdPlanRuleResp(AdPlanRuleQuery query, DynamicObject plan, DynamicObject rule) {
        this.query = query;
        this.plan = plan;
        this.rule = rule;
    }

    public AdPlanRuleQuery getQuery() {
        return query;
    }

    public DynamicObject getPlan() {
        return plan;
    }

    public DynamicObject getRule() {
        return rule;
    }
}
