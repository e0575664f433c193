/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.billservice.rule.BillRuleService, written from
 * this project's callers; not Kingdee's code. The rule of a plan on a date: a plan with ruletype "1" names its
 * rule (the rule property, a boid or reference) and the rule version in force that day is read from the rule
 * entity; a plan with ruletype "2" asks the rule engine (PlanRuleEngineService) with the file version and the
 * rostered shift of that day.
 */
package kd.wtc.wtbs.business.web.billservice.rule;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillRuleService {

    /**
     * Sets on each question the rule version in force (null when there is none).
     *
     * @param ruleProp     the plan property naming a fixed rule
     * @param ruleEntity   the rule entity
     * @param useRuleEngine whether plans with ruletype "2" ask the rule engine (otherwise they get no rule)
     */
    public void fillRuleDy(List<BillDutyDateRuleInfo> infos, PlanSceneEnum scene, String ruleProp, String ruleEntity,
                           boolean useRuleEngine) {
        if (infos == null) {
            return;
        }
        for (BillDutyDateRuleInfo info : infos) {
            info.setRuleDy(null);
            DynamicObject plan = info.getPlanDy();
            if (plan == null || info.getQueryDate() == null) {
                continue;
            }
            if ("2".equals(plan.getString("ruletype"))) {
                if (useRuleEngine) {
                    info.setRuleDy(ruleByEngine(info, scene));
                }
            } else {
                info.setRuleDy(ShiftService.versionOn(ruleEntity, plan.getLong(ruleProp), info.getQueryDate()));
            }
        }
    }

    private static DynamicObject ruleByEngine(BillDutyDateRuleInfo info, PlanSceneEnum scene) {
        PlanRuleEngineInParam inParam = new PlanRuleEngineInParam();
        inParam.setDate(info.getQueryDate());
        inParam.setPlan(info.getPlanDy());
        Long boId = info.getAttFileBoId();
        if (boId != null) {
            for (DynamicObject version : AttFileStore.versions(Collections.singletonList(boId))) {
                if (AttFileStore.overlaps(version, info.getQueryDate(), info.getQueryDate())) {
                    inParam.setAttFile(version);
                    break;
                }
            }
            Optional<Shift> shift = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
                    Collections.singletonList(boId), info.getQueryDate(), info.getQueryDate())
                    .getCurrShiftHis(boId, info.getQueryDate());
            shift.ifPresent(inParam::setShift);
        }
        List<PlanRuleEngineOutParam> outParams = PlanRuleEngineService.getInstance()
                .batchCallRuleEngine(scene, Collections.singletonList(inParam));
        return outParams.isEmpty() ? null : outParams.get(0).getRule();
    }
}
