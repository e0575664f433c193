/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService,
 * written from this project's callers; not Kingdee's code. Answers from the store entity "wtp_planruleengine"
 * (the rule-set ways of plans whose ruletype is "2"): one row per way, fields planid (the plan version id, or
 * the plan's boid), seq (lower first), rule (the rule's boid or reference) and optional conditions org (the
 * file's org), affiliateadminorg (the file's admin org) and shifttype ("off": rest shift, "work": other). The
 * first way whose conditions hold gives the rule; the rule version in force on the date is read from the
 * scene's rule entity (AD: "wtp_supplerule", or the way's own "ruleentity").
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class PlanRuleEngineService implements IPlanRuleEngineService {

    /** The store entity of the rule-set ways. */
    public static final String ENTITY = "wtp_planruleengine";

    private static final PlanRuleEngineService INSTANCE = new PlanRuleEngineService();

    public static IPlanRuleEngineService getInstance() {
        return INSTANCE;
    }

    /** The rule entity of a scene. */
    public static String ruleEntity(PlanSceneEnum scene) {
        return scene != null && "AD".equals(scene.name()) ? "wtp_supplerule" : null;
    }

    @Override
    public List<PlanRuleEngineOutParam> batchCallRuleEngine(PlanSceneEnum scene, List<PlanRuleEngineInParam> inParams) {
        List<PlanRuleEngineOutParam> result = new ArrayList<>();
        if (inParams == null) {
            return result;
        }
        for (PlanRuleEngineInParam inParam : inParams) {
            result.add(new PlanRuleEngineOutParam(inParam, ruleOf(scene, inParam)));
        }
        return result;
    }

    @Override
    public Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> outParams,
                                                             DynamicObject plan) {
        if (outParams == null || plan == null) {
            return Optional.empty();
        }
        for (PlanRuleEngineOutParam outParam : outParams) {
            PlanRuleEngineInParam inParam = outParam.getInParam();
            if (outParam.getRule() != null && inParam != null && inParam.getPlan() != null
                    && inParam.getPlan().getLong("id") == plan.getLong("id")) {
                return Optional.of(outParam.getRule());
            }
        }
        return Optional.empty();
    }

    private static DynamicObject ruleOf(PlanSceneEnum scene, PlanRuleEngineInParam inParam) {
        DynamicObject plan = inParam.getPlan();
        if (plan == null || inParam.getDate() == null) {
            return null;
        }
        List<Long> planIds = new ArrayList<>();
        planIds.add(plan.getLong("id"));
        if (plan.getLong("boid") != 0L) {
            planIds.add(plan.getLong("boid"));
        }
        DynamicObject[] ways = EntityStore.load(ENTITY, new QFilter[]{new QFilter("planid", "in", planIds)},
                "seq", -1);
        for (DynamicObject way : ways) {
            if (holds(way, inParam)) {
                String entity = way.getString("ruleentity") != null ? way.getString("ruleentity") : ruleEntity(scene);
                return entity == null ? null : ShiftService.versionOn(entity, way.getLong("rule"), inParam.getDate());
            }
        }
        return null;
    }

    private static boolean holds(DynamicObject way, PlanRuleEngineInParam inParam) {
        DynamicObject attFile = inParam.getAttFile();
        long org = way.getLong("org");
        if (org != 0L && (attFile == null || attFile.getLong("org") != org)) {
            return false;
        }
        long adminOrg = way.getLong("affiliateadminorg");
        if (adminOrg != 0L && (attFile == null || attFile.getLong("affiliateadminorg") != adminOrg)) {
            return false;
        }
        String shiftType = way.getString("shifttype");
        if (shiftType != null && !shiftType.isEmpty()) {
            Shift shift = inParam.getShift();
            boolean off = shift != null && shift.isOff();
            return "off".equals(shiftType) == off;
        }
        return true;
    }
}
