/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper,
 * written from this project's callers; not Kingdee's code. The rule-set ways ("wtp_planruleengine", see
 * PlanRuleEngineService) of plans.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class PlanRuleEngineHelper {

    private PlanRuleEngineHelper() {
    }

    /** The ways (rows with planid, seq, rule, conditions) of the plan versions. */
    public static List<DynamicObject> getPolicyByPlanIds(Set<Long> planIds) {
        if (planIds == null || planIds.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(EntityStore.load(PlanRuleEngineService.ENTITY,
                new QFilter[]{new QFilter("planid", "in", planIds)}, "seq", -1)));
    }
}
