/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.web.applybill.ruleengine.IPlanRuleEngineService,
 * written from this project's callers; not Kingdee's code. The plan rule engine: which rule of a plan applies
 * to a person (file, shift) on a date.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;

public interface IPlanRuleEngineService {

    /** One answer per question, in the same order; an answer's rule is null when no rule applies. */
    List<PlanRuleEngineOutParam> batchCallRuleEngine(PlanSceneEnum scene, List<PlanRuleEngineInParam> inParams);

    /** The rule the answers give for the plan (version), if any. */
    Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> outParams, DynamicObject plan);
}
