/*
 * Checks that each remaining record has an attendance file plan in effect on its shift belong
 * date. init loads plan history for the file boids over the bill's widest date range and picks,
 * for each record, the row covering that date. It stores that row on the record and puts the
 * distinct plan ids into the context for other steps. check then fails every remaining record that
 * received no plan.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.ArrayList;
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
 * 考勤档案方案校验
 */
public class AttFilePlanCheckService extends AbstractSupSignCheckService {

    public AttFilePlanCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    /**
     * Cleared by any failed record; check returns it.
     */
    private boolean checkResult = true;

    /**
     * If no records remain, it returns before the query, and the context's plan id set is not
     * assigned.
     */
    @Override
    public void init() {
        //防止batchCheck重复执行init方法
        if (this.remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();
        if (CollectionUtils.isEmpty(this.remainAdCheckVoList)) {
            return;
        }
        // One query covers every file over the full bill date range; item1 and item2 are passed as
        // its two range bounds.
        Map<Long, List<DynamicObject>> attFilePlanMap = SupSignHisHelper.getAttFilePlanHis(attFileBoIdList, ctx.getBillMaxDateRange().item1, ctx.getBillMaxDateRange().item2);
        List<DynamicObject> attFilePlanList = new ArrayList<>(this.remainAdCheckVoList.size());
        this.remainAdCheckVoList.forEach(adCheckVo -> {
            List<DynamicObject> attPlanList = attFilePlanMap.get(adCheckVo.getAttFileId());
            if (!CollectionUtils.isEmpty(attPlanList)) {
                //考勤档案计划
                DynamicObject attPlanDy = getDyDate(attPlanList, adCheckVo.getShiftBelongDate(), false);
                if (attPlanDy != null) {
                    attFilePlanList.add(attPlanDy);
                    adCheckVo.setAttPlanDy(attPlanDy);
                }
            }
        });
        // Ids are read under the "ad" key; the set keeps one id when several records share a plan.
        Set<Long> planIdSet = attFilePlanList.stream().map(attFilePlan -> SignCardCommonService.getObjectId(attFilePlan, "ad")).collect(Collectors.toSet());
        this.ctx.setPlanIdSet(planIdSet);
    }

    @Override
    public boolean check() {
        if (CollectionUtils.isEmpty(this.remainAdCheckVoList)) {
            LOG.info("AbstractSupSignCheckService AttFilePlanCheckService remainAdCheckVoList isEmpty");
            return true;
        }
        for (int index = 0; index < this.remainAdCheckVoList.size(); index++) {
            AdCheckVo adCheckVo = this.remainAdCheckVoList.get(index);
            checkAttAdPlan(adCheckVo);
        }
        LOG.info("AbstractSupSignCheckService AttFilePlanCheckService check result:{}", this.checkResult);
        return this.checkResult;
    }

    /**
     * Relies on init having set the plan row; a record without one fails with a message carrying
     * its sign date.
     */
    private void checkAttAdPlan(AdCheckVo adCheckVo) {
        if (adCheckVo.getAttPlanDy() == null) {
            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.AttFilePlanCheck, date2Str(adCheckVo.getSignDate()));
            this.checkResult = false;
        }
    }
}
