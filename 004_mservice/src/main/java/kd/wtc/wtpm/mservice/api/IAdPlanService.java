/*
 * Declares a service that takes a batch of plan-rule queries and returns supplementary-sign plans
 * with their rules.
 */
package kd.wtc.wtpm.mservice.api;

import java.util.List;

import kd.sdk.wtc.wtp.business.adplan.AdPlanRuleQuery;
import kd.sdk.wtc.wtp.business.adplan.AdPlanRuleResp;

/**
 * 补签方案及规则微服务
 */
public interface IAdPlanService {

    List<AdPlanRuleResp> getAdPlanAndRule(List<AdPlanRuleQuery> adPlanRuleParams);
}
