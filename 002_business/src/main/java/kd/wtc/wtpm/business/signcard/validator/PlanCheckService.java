/*
 * Checks that every remaining sign-card item has an attendance plan in effect on its shift belong
 * date. init loads the plan history for the context's plan ids over the bill's widest date range,
 * picks the version for each item's date, and stores it on the item. It also puts the rule ids of
 * the plans it found into the context for later steps. check then flags every item left without a
 * plan.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHisHelper;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 排班检查
 *
 */
public class PlanCheckService extends AbstractSupSignCheckService {

    public PlanCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    private boolean checkResult = true;

    @Override
    public void init() {
        if (remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) return;
        // One query covers all items, and the result is keyed by plan id.
        Map<Long, List<DynamicObject>> planHisMap = SupSignHisHelper.getPlanHis(ctx.getPlanIdSet(), ctx.getBillMaxDateRange().item1, ctx.getBillMaxDateRange().item2);
        List<DynamicObject> adPlanList = new ArrayList<>(remainAdCheckVoList.size());
        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            // 无排班时不设置，后续检查视为异常
            long planId = SignCardCommonService.getObjectId(adCheckVo.getAttPlanDy(), "ad");
            List<DynamicObject> planList = planHisMap.get(planId);
            if (CollectionUtils.isEmpty(planList)) continue;
            Date signDate = adCheckVo.getShiftBelongDate();
            // A null result leaves the item without a plan, so check reports an error for it.
            DynamicObject planDy = getDyDate(planList, signDate, true);
            if (planDy != null) {
                adPlanList.add(planDy);
                adCheckVo.setAdPlanDy(planDy);
            }
        }

        // Plans whose ruletype is "2" contribute no rule id, and the set drops duplicates when
        // several items share a rule.
        Set<Long> ruleIdSet = adPlanList.stream().filter(planDy -> !"2".equals(planDy.getString("ruletype")))
                .map(adPlan -> {
                    return SignCardCommonService.getObjectId(adPlan, "rule");
                }).collect(Collectors.toSet());
        ctx.setRuleIdSet(ruleIdSet);
    }

    @Override
    public boolean check() {
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) {
            LOG.info("AbstractSupSignCheckService PlanCheckService remainAdCheckVoList isEmpty");
            return true;
        }

        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            checkPlan(adCheckVo);
        }

        LOG.info("AbstractSupSignCheckService PlanCheckService check result:{}", checkResult);

        return checkResult;
    }


    private void checkPlan(AdCheckVo adCheckVo) {
        // The message shows the item's sign date and sets the overall result to false; the
        // remaining items are still checked.
        if (adCheckVo.getAdPlanDy() == null) {
            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.PlanCheck, date2Str(adCheckVo.getSignDate()));
            checkResult = false;
        }
    }


}
