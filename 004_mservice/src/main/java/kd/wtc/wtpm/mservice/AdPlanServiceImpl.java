/*
 * Resolves, for each attendance file and date pair, the plan and rule that apply in the AD scene.
 * The queries are copied into plan-lookup records, and BillPlanService fills each record's plan in
 * place. Those records are then copied into rule-lookup records that carry the plan, and
 * BillRuleService fills the rule in place. The results are zipped back onto the original queries
 * by list position, which works because every intermediate list keeps the request order.
 */
package kd.wtc.wtpm.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtp.business.adplan.AdPlanRuleQuery;
import kd.sdk.wtc.wtp.business.adplan.AdPlanRuleResp;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtpm.mservice.api.IAdPlanService;

public class AdPlanServiceImpl implements IAdPlanService {

    @Override
    public List<AdPlanRuleResp> getAdPlanAndRule(List<AdPlanRuleQuery> adPlanRuleParams) {


        // Empty input short-circuits to an empty list, so neither service is called.
        if (WTCCollections.isEmpty(adPlanRuleParams)) {
            return new ArrayList<>(0);
        }

        // step1. 转换为计算策略时需要的参数
        List<BillDutyDatePlanInfo> billDutyDatePlanInfos = convertToBillPlanServiceParams(adPlanRuleParams);


        // step2. 取方案
        BillPlanService billPlanService = BillPlanService.getInstance();
        // Fills each record's plan in place; step 3 reads it back through getPlanDy, so this call
        // must run before the rule records are built.
        billPlanService.fillPlanByAttFileAndDate(billDutyDatePlanInfos, AttFileScheduleEnum.AD, "wtp_suppleplan");


        // step3. 计算制度
        List<BillDutyDateRuleInfo> billDutyDateRuleInfos = convertToBillRuleServiceParams(billDutyDatePlanInfos);
        BillRuleService billRuleService = new BillRuleService();
        // Fills each record's rule in place, using the plan copied over from step 2; the result is
        // read back later through getRuleDy.
        billRuleService.fillRuleDy(billDutyDateRuleInfos, PlanSceneEnum.AD, "rule", "wtp_supplerule" , true);

        // step4. 转换回入参格式
        return setResultToRequestParams(billDutyDateRuleInfos, adPlanRuleParams);
    }


    private List<BillDutyDatePlanInfo> convertToBillPlanServiceParams(List<AdPlanRuleQuery> adPlanRuleParams) {
        List<BillDutyDatePlanInfo> result = new ArrayList<>(adPlanRuleParams.size());
        for (AdPlanRuleQuery adPlanRuleParam : adPlanRuleParams) {
            result.add(new BillDutyDatePlanInfo(adPlanRuleParam.getAttFileBoId(), adPlanRuleParam.getAdDate()));
        }
        return result;
    }

    private List<BillDutyDateRuleInfo> convertToBillRuleServiceParams(List<BillDutyDatePlanInfo> billDutyDatePlanInfos) {
        List<BillDutyDateRuleInfo> result = new ArrayList<>(billDutyDatePlanInfos.size());
        // Builds one rule record per plan record in the same order, so index i here still refers
        // to the i-th query.
        for (int index = 0; index < billDutyDatePlanInfos.size(); index++) {
            BillDutyDatePlanInfo billDutyDatePlanInfo = billDutyDatePlanInfos.get(index);
            BillDutyDateRuleInfo ruleInfo =
                    new BillDutyDateRuleInfo(billDutyDatePlanInfo.getAttFileBoId(),
                            billDutyDatePlanInfo.getQueryDate(), billDutyDatePlanInfo.getPlanDy(), 0L);

            result.add(ruleInfo);
        }
        return result;
    }


    private List<AdPlanRuleResp> setResultToRequestParams(List<BillDutyDateRuleInfo> billDutyDateRuleInfos,
                                                          List<AdPlanRuleQuery> adPlanRuleParams) {
        List<AdPlanRuleResp> respList = new ArrayList<>(adPlanRuleParams.size());
        BillDutyDateRuleInfo billDutyDateRuleInfo;
        for (int index = 0; index < adPlanRuleParams.size(); index++) {
            // Pairs results with queries by position and skips a null rule record, so the output
            // can be shorter than the request. For example, three queries with the second record
            // null give two responses, and the second of those belongs to the third query.
            if (index < billDutyDateRuleInfos.size()) {
                billDutyDateRuleInfo = billDutyDateRuleInfos.get(index);
                if (billDutyDateRuleInfo != null) {
                    respList.add(new AdPlanRuleResp(adPlanRuleParams.get(index), billDutyDateRuleInfo.getPlanDy(), billDutyDateRuleInfo.getRuleDy()));
                }
            }
        }
        return respList;
    }
}
