/*
 * Resolves, for an attendance file and a sign date, the plan referenced by the file's "ad" field
 * and the rule that applies, and builds display text from that rule and from quota pools. Rule
 * lookup is a chain: getRule calls getPlan, which calls getAttFilePlan, and then getRuleByPlan
 * reads the rule either straight from the plan or from the plan rule engine. The reason and policy
 * methods read the rule's "entryentity" rows, and the getPolicyContent overloads render policy
 * content as HTML. Count-limit text is built per quota pool, and the last method keeps only the
 * files whose plan has engine policies. Every method is static, and the only shared field is the
 * logger.
 */
package kd.wtc.wtpm.business.signcard.supplyapply.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.IPlanRuleEngineService;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.IAttFileScheduleSrevice;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHisHelper;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.MonthEnum;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.enums.TimeRangeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.SupQuotaPoolVo;
import kd.wtc.wtpm.vo.suppleapply.SupSignCount;

/**
 * Static-only utility; the private constructor stops instances from being made.
 */
public class SupSignService {
    private SupSignService() {
    }

    /**
     * Used only by the count-limit methods to log progress and each generated description.
     */
    private static final Log LOG = LogFactory.getLog(SupSignService.class);

    /**
     * 获取员工某个有效期的考勤档案
     *
     * @param attFileBoId 考勤档案id
     * @return
     */
    public static List<DynamicObject> getAttFilePlan(long attFileBoId) {
        // A zero id means there is no attendance file, so no history query is made and an
        // immutable empty list is returned.
        if (attFileBoId == 0L) {
            return Collections.emptyList();
        }
        //考勤档案
        Map<Long, List<DynamicObject>> attFilePLanMap = SupSignHisHelper.getAttFilePlanHis(Lists.newArrayList(attFileBoId));
        // Map.get yields null when the helper has no entry for this id, so callers must treat null
        // like an empty list, as getPlan does through CollectionUtils.isEmpty.
        return attFilePLanMap.get(attFileBoId);
    }

    /**
     * 获取员工某天的考勤档案
     *
     * @param attFileBoId 考勤档案id
     * @param signDate    签卡日期
     * @return
     */
    public static Optional<DynamicObject> getAttFilePlan(long attFileBoId, Date signDate) {
        // Same zero-id short cut as the list overload, returning an empty Optional instead of
        // querying.
        if (attFileBoId == 0L) {
            return Optional.empty();
        }
        //考勤档案
        Map<Long, List<DynamicObject>> attFilePLanMap = SupSignHisHelper.getAttFilePlanHis(Lists.newArrayList(attFileBoId), signDate, signDate);
        // The query above passes signDate as both range bounds, so only file versions in effect on
        // that day are asked for.
        List<DynamicObject> planList = attFilePLanMap.get(attFileBoId);
        if (CollectionUtils.isEmpty(planList)) {
            return Optional.empty();
        }
        // If several versions cover the day, whichever the helper lists first wins.
        return Optional.of(planList.get(0));
    }

    /**
     * 获取员工某期间的异常申请排班方案
     *
     * @param attFileBoId 考勤档案id
     * @return
     */
    public static Map<Long, List<DynamicObject>> getPlan(long attFileBoId) {
        // Zero id returns an immutable empty map with no query.
        if (attFileBoId == 0L) {
            return Collections.emptyMap();
        }
        // Fetches every version of the file, not just one date, so the loop below can span all
        // periods.
        List<DynamicObject> attFilePanList = getAttFilePlan(attFileBoId);
        if (!CollectionUtils.isEmpty(attFilePanList)) {
            //日期范围
            Map<Long, Tuple<Date, Date>> planDateRangeMap = Maps.newHashMapWithExpectedSize(attFilePanList.size());
            // Builds one date range per "ad" plan id that covers all file versions pointing at it.
            // For example, versions Jan 1 to Mar 31 and Jun 1 to Dec 31 on the same plan merge to
            // Jan 1 to Dec 31, so the gap between them is included. When a plan id repeats,
            // startdate and enddate must be non-null, because before and after are called on them.
            for (DynamicObject attFileDy : attFilePanList) {
                planDateRangeMap.merge(attFileDy.getLong("ad.id"), new Tuple<>(attFileDy.getDate("startdate"), attFileDy.getDate("enddate")),
                        (oldRange, newRange) -> new Tuple<>(
                                oldRange.item1.before(newRange.item1) ? oldRange.item1 : newRange.item1,
                                oldRange.item2.after(newRange.item2) ? oldRange.item2 : newRange.item2));
            }
            //异常申请排班方案
            return SupSignHisHelper.getPlanHis(planDateRangeMap);
        }
        // No file versions means no plans to look up.
        return Collections.emptyMap();
    }

    /**
     * 获取某天的异常申请排班方案
     *
     * @param attFileBoId 考勤档案id
     * @return
     */
    public static Optional<DynamicObject> getPlan(long attFileBoId, Date signDate) {
        // Zero id is treated as no file.
        if (attFileBoId == 0L) {
            return Optional.empty();
        }
        // Finds the file version valid on signDate; without one there is no plan to resolve.
        Optional<DynamicObject> attFilePanOptional = getAttFilePlan(attFileBoId, signDate);
        if (!attFilePanOptional.isPresent()) {
            return Optional.empty();
        }
        // Id of the plan the file version references through "ad"; plan history is then fetched
        // for that single day.
        long adPlanId = SignCardCommonService.getObjectId(attFilePanOptional.get(), "ad");
        //异常申请排班方案
        Map<Long, List<DynamicObject>> planHisMap = SupSignHisHelper.getPlanHis(Lists.newArrayList(adPlanId), signDate, signDate);
        // A plan with no version on signDate gives an empty result.
        List<DynamicObject> planList = planHisMap.get(adPlanId);
        if (CollectionUtils.isEmpty(planList)) {
            return Optional.empty();
        }
        // First plan version listed for the day is used.
        return Optional.of(planList.get(0));
    }


    /**
     * 获取某天的异常规则
     *
     * @param attFileBoId 考勤档案id
     * @return
     */
    public static Optional<DynamicObject> getRule(long attFileBoId, Date signDate) {
        // Both a zero file id and a missing date end the lookup before any query.
        if (attFileBoId == 0L || signDate == null) {
            return Optional.empty();
        }
        //异常申请排班方案
        Optional<DynamicObject> planOptional = getPlan(attFileBoId, signDate);
        // Without a plan valid on signDate no rule can be chosen.
        if (!planOptional.isPresent()) {
            return Optional.empty();
        }
        DynamicObject planDy = planOptional.get();
        // The file id is passed on because the rule-engine branch has to query the file again.
        return getRuleByPlan(attFileBoId, planDy, signDate);
    }

    /**
     * 通过异常申请排班方案获取异常申请规则
     *
     * @param attFileBoId
     * @param planDy
     * @param signDate
     * @return
     */
    public static Optional<DynamicObject> getRuleByPlan(long attFileBoId, DynamicObject planDy, Date signDate) {
        //规则方式 1、指定规则 2、排班规则引擎
        String ruleType = planDy.getString("ruletype");
        // A ruletype of "1" reads a fixed rule stored on the plan; any other value, including
        // null, goes to the rule-engine branch.
        if ("1".equals(ruleType)) {//指定规则
            //补卡规则
            DynamicObject supRuleDy = planDy.getDynamicObject("rule");
            // A fixed-rule plan with no rule set resolves to no rule.
            if (supRuleDy == null) {
                return Optional.empty();
            }
            // The primary key is cast to Long, so a rule key of any other type would throw
            // ClassCastException.
            Long ruleId = (Long) supRuleDy.getPkValue();
            // Reads only the rule versions in effect on signDate, with the date as both bounds.
            Map<Long, List<DynamicObject>> ruleMap = SupSignHisHelper.querySuppleRuleHis(Lists.newArrayList(ruleId), signDate, signDate);
            List<DynamicObject> ruleList = ruleMap.get(ruleId);
            if (CollectionUtils.isEmpty(ruleList)) {
                return Optional.empty();
            }
            // First rule version for the day is returned.
            return Optional.of(ruleList.get(0));
        } else {//排班规则引擎
            // Engine branch: queries the file versions for the one day, with no permission check
            // and not limited to the current version.
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
            attFileQueryParam.setBoId(attFileBoId);
            attFileQueryParam.setStartDate(signDate);
            attFileQueryParam.setEndDate(signDate);
            // Permission check is off, so the lookup works whatever the caller's data rights.
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
            attFileQueryParam.setBeCurrent(Boolean.FALSE);
            //考勤状态
            attFileQueryParam.setAttStatus(null);
            // Attendance status is left null before this query, so it is not used as a filter.
            List<DynamicObject> attFileList = SupSignHelper.queryAttFile(attFileQueryParam);
            // No file version on the day falls through to the empty result at the end of the
            // method.
            if (!CollectionUtils.isEmpty(attFileList)) {
                // Takes the first version's "id" (the version id, not the boid) and uses it as the
                // shift lookup key. getPlanRuleEngineParam uses the same key.
                DynamicObject attFileDy = attFileList.get(0);
                DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(Lists.newArrayList(attFileDy.getLong("id")), signDate, signDate);
                // The engine input needs the date, the matched file version, its shift if any, and
                // the plan.
                PlanRuleEngineInParam inParam = getPlanRuleEngineParam(signDate, attFileList, dutyShiftResponse, planDy);
                IPlanRuleEngineService planRuleEngineService = PlanRuleEngineService.getInstance();
                // The engine is called under the AD scene with a one-element list.
                List<PlanRuleEngineOutParam> outParamList = planRuleEngineService.batchCallRuleEngine(PlanSceneEnum.AD, Lists.newArrayList(inParam));
                // Index 0 assumes the engine returns one output for the single input.
                PlanRuleEngineOutParam outParam = outParamList.get(0);
                DynamicObject rule = outParam.getRule();
                // The engine ran but matched no rule for this file, shift and plan.
                if (rule == null) {
                    return Optional.empty();
                }
                return Optional.of(rule);
            }
        }
        // Reached when the engine branch finds no file version for signDate.
        return Optional.empty();
    }

    /**
     * 初始化异常排班规则引擎参数
     *
     * @param signDate          请求日期
     * @param attFileList       考勤档案
     * @param dutyShiftResponse 班次结果
     * @param planDy            方案
     * @return PlanRuleEngineInParam
     */
    private static PlanRuleEngineInParam getPlanRuleEngineParam(Date signDate,
                                                                List<DynamicObject> attFileList,
                                                                DutyShiftResponse dutyShiftResponse,
                                                                DynamicObject planDy) {
        // The date is always set; the other fields depend on attFileList.
        PlanRuleEngineInParam inParam = new PlanRuleEngineInParam();
        inParam.setDate(signDate);
        // With an empty file list only the date is filled, so the engine gets no file, shift or
        // plan.
        if (!CollectionUtils.isEmpty(attFileList)) {
            //匹配到的考勤档案
            DynamicObject attFileDy = SignCardCommonService.getDyDate(attFileList, signDate, true);
            inParam.setAttFile(attFileDy);
            //班次
            Optional<Shift> optionalShift = dutyShiftResponse.getCurrShiftHis(attFileDy.getLong("id"), signDate);
            // If no shift is on record for the day, setShift is never called and the engine input
            // carries no shift.
            if (optionalShift.isPresent()) {
                Shift shift = optionalShift.get();
                inParam.setShift(shift);
            }
            //方案
            inParam.setPlan(planDy);
        }
        // The plan is set only inside the non-empty branch above.
        return inParam;
    }

    /**
     * 获取考勤档案异常规则引擎中配置的异常理由集合
     *
     * @param attFileBoId 考勤档案id
     * @param signDate    申请日期
     * @return
     */
    public static Optional<DynamicObjectCollection> getSupSignReasonColl(long attFileBoId, Date signDate) {
        // Only the date is checked here; a zero file id is caught inside getRule.
        if (signDate == null) {
            return Optional.empty();
        }
        // Rule comes from the fixed plan rule or from the engine, whichever the plan's ruletype
        // selects.
        Optional<DynamicObject> optionalRule = getRule(attFileBoId, signDate);
        if (!optionalRule.isPresent()) {
            return Optional.empty();
        }
        DynamicObject ruleDy = optionalRule.get();
        // Each "entryentity" row pairs a "reason" with an "attpolicy", as the two methods below
        // read them.
        DynamicObjectCollection reasonPolicyColl = ruleDy.getDynamicObjectCollection("entryentity");
        // An empty entry list returns an empty Optional, so a present result always holds at least
        // one row.
        if (CollectionUtils.isEmpty(reasonPolicyColl)) {
            return Optional.empty();
        }
        // Returns the rule's own collection, not a copy.
        return Optional.of(reasonPolicyColl);
    }

    /**
     * 获取考勤档案异常规则引擎中配置的异常理由集合
     *
     * @param attFileBoId 考勤档案id
     * @param signDate    签卡日期
     * @return
     */
    public static Optional<List<DynamicObject>> getSupSignReason(long attFileBoId, Date signDate) {
        // Guards both inputs, even though the zero id would also be caught further down.
        if (signDate == null || attFileBoId == 0L) {
            return Optional.empty();
        }
        // Empty when no rule applies or the rule has no reason rows.
        Optional<DynamicObjectCollection> optional = getSupSignReasonColl(attFileBoId, signDate);
        if (!optional.isPresent()) {
            return Optional.empty();
        }
        DynamicObjectCollection reasonPolicyColl = optional.get();
        // Keeps row order and projects each row to its reason reference. Several rows with the
        // same reason give repeated entries.
        List<DynamicObject> reasonList = reasonPolicyColl.stream().map(reasonPolicyDy -> reasonPolicyDy.getDynamicObject("reason")).collect(Collectors.toList());
        // A present Optional holds a list with one element per rule row.
        return Optional.of(reasonList);
    }

    /**
     * 获取异常事由配置的考勤政策
     *
     * @param attFileBoId 考勤档案id
     * @param reasonId    异常事由
     * @param signDate    签卡日期
     * @return
     */
    public static Optional<Long> getPolicyByReason(long attFileBoId, long reasonId, Date signDate) {
        // No guards of its own; getSupSignReasonColl and getRule handle a null date and a zero
        // file id.
        Optional<DynamicObjectCollection> optional = getSupSignReasonColl(attFileBoId, signDate);
        if (!optional.isPresent()) {
            return Optional.empty();
        }
        DynamicObjectCollection reasonPolicyColl = optional.get();
        // Matches on the reason's id; if a reason appears in several rows, the first row wins.
        Optional<DynamicObject> policyOptional = reasonPolicyColl.stream().filter(reasonPolicyDy -> reasonId == reasonPolicyDy.getLong("reason.id")).findFirst();
        if (!policyOptional.isPresent()) {
            return Optional.empty();
        }
        DynamicObject reasonPolicyDy = policyOptional.get();
        // Returns the id of that row's "attpolicy" reference.
        long policyId = SignCardCommonService.getObjectId(reasonPolicyDy, "attpolicy");
        return Optional.of(policyId);
    }

    /**
     * 获取当前日期异常理由对应的政策内容
     */
    public static Optional<String> getPolicyContent(Map<String, Long> reasonPolicyMap) {
        // Keys are display labels and values are policy ids; the builder collects one HTML section
        // per resolved policy.
        StringBuilder policyContent = new StringBuilder();
        // Two labels mapped to the same policy id each get their own section, because the output
        // is built per map entry.
        Collection<Long> policyIdSet = reasonPolicyMap.values();
        // All policies are loaded in one query and then indexed by id.
        DynamicObject[] policyDyArr = SupSignHelper.queryAttPolicyById(policyIdSet);
        // Collectors.toMap throws IllegalStateException if the query returns the same id twice.
        Map<Long, DynamicObject> policyDyMap = Arrays.stream(policyDyArr).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity()));
        // Counts only the sections actually written, so the dashed rule appears between sections
        // and never before the first.
        int index = 0;
        // Section order follows the iteration order of the map the caller passes in.
        for (Map.Entry<String, Long> entry : reasonPolicyMap.entrySet()) {
            DynamicObject policyDy = policyDyMap.get(entry.getValue());
            // An entry whose policy was not found is skipped and does not advance the index.
            if (policyDy == null) {
                continue;
            }
            // For example, with three resolved entries the output is section, rule, section, rule,
            // section.
            if (index > 0) {
                policyContent.append("<hr style=\"border-style: dashed;\">");
            }
            // Header is the map key followed by a colon, in bold 14px text.
            policyContent.append("<p><strong><span style=\"font-size: 14px;color: #212121;\">").append(entry.getKey()).append(':').append("</span></strong></p><p></p>");
            String content = policyDy.getString("content");
            policyContent.append(content);
            policyContent.append("</br><p></p>");
            index++;
        }
        // An empty Optional means no entry's policy was found; it is never an empty string.
        if (policyContent.length() > 0) {
            return Optional.of(policyContent.toString());
        }
        return Optional.empty();
    }

    /**
     * 获取当前日期异常理由对应的政策内容
     */
    public static Optional<String> getPolicyContent(Collection<Long> policyIdSet) {
        // Unlike the Map overload, this one returns a present Optional even when nothing is found,
        // holding an empty string.
        DynamicObject[] policyDyArr = SupSignHelper.queryAttPolicyById(policyIdSet);
        StringBuilder policyContent = new StringBuilder();
        // A null or empty query result skips rendering and leaves the builder empty.
        if (policyDyArr != null && policyDyArr.length > 0) {
            List<DynamicObject> dynamicObjects = Arrays.asList(policyDyArr);
            // The iterator is passed to the helper so it can check whether another element
            // follows.
            Iterator<DynamicObject> iterator = dynamicObjects.iterator();
            while (iterator.hasNext()) {
                // Each helper call takes exactly one element, which is what ends the loop.
                appendPolicyContent(iterator, policyContent);
            }

        }
        return Optional.of(policyContent.toString());
    }

    private static void appendPolicyContent(Iterator<DynamicObject> iterator, StringBuilder policyContent) {
        // Takes the next element; the caller's hasNext check guarantees there is one.
        DynamicObject dy = iterator.next();
        String content = dy.getString("content");
        // Empty content adds nothing, neither text nor separator.
        if (HRStringUtils.isNotEmpty(content)) {
            policyContent.append(content);
            // The separator is written only when more elements follow. With contents "A", "B" and
            // an empty third, the result is "A</br>B</br>", because B saw a next element.
            if (iterator.hasNext()) {
                policyContent.append("</br>");
            }
        }
    }

    /**
     * 多条申请批量调用次数限制说明描述
     *
     * @param adCheckVoList AdCheckVo
     * @return List
     */
    public static List<String> getMultipleCountLimitList(List<AdCheckVo> adCheckVoList) {
        // Marks the start of the batch count-limit build in the log.
        LOG.info("SupSignService.getMultipleCountLimitList begin");
        // Runs with the "save" action and the self-bill type before anything else, so the quota
        // pool fields read below reflect this call.
        AdCheckService.initCalcAdCheckVoQuotaPool(adCheckVoList, "save", SignCardBillTypeEnum.SELF_BILL);
        // Sorts the caller's list in place, earliest shift date first, so the loop meets each pool
        // at its earliest date.
        adCheckVoList.sort(Comparator.comparing(AdCheckVo::getShiftBelongDate));
        List<SupQuotaPoolVo> supQuotaPoolVoList = new ArrayList<>(adCheckVoList.size());
        // Pool signs already seen; each distinct pool is described once.
        Set<String> signSet = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        for (AdCheckVo adCheckVo : adCheckVoList) {
            String supQuotaPoolSign = adCheckVo.getSupQuotaPoolSign();
            // A blank sign is skipped, and Set.add returns false for a repeat. For example, dates
            // 3rd, 5th and 9th with signs P, P, Q keep (P, 3rd) and (Q, 9th).
            if (HRStringUtils.isNotEmpty(supQuotaPoolSign) && signSet.add(supQuotaPoolSign)) {
                supQuotaPoolVoList.add(new SupQuotaPoolVo(adCheckVo.getSupQuotaPool(), adCheckVo.getShiftBelongDate()));
            }
        }
        // Defaults to an empty list when no entry carries a pool sign.
        List<String> countLimitDescList = new ArrayList<>(0);
        if (!CollectionUtils.isEmpty(supQuotaPoolVoList)) {
            countLimitDescList = getCountLimitExplain(supQuotaPoolVoList);
        }
        // One description per distinct pool, with repeated texts removed in getCountLimitExplain.
        return countLimitDescList;
    }

    /**
     * 获取时间范围内的申请记录数
     *
     * @param waySupSignCountList 待处理申请想记录
     * @param beginDate           开始时间
     * @param endDate             结束时间
     * @param reasonId            异常事由
     * @return
     */
    public static long getWaySupSingCount(List<SupSignCount> waySupSignCountList, Date beginDate, Date endDate, long reasonId) {
        // A null or empty list counts zero.
        if (CollectionUtils.isEmpty(waySupSignCountList)) {
            return 0L;
        }
        // A reasonId of zero counts records of any reason; otherwise only records whose
        // applyReason equals it.
        if (reasonId != 0L) {
            return waySupSignCountList.stream().filter(dy -> {
                Date signDate = dy.getSignDate();
                // Both bounds are inclusive and compare full timestamps. If endDate is 00:00 on
                // the 31st, a signDate at 10:00 that day is not counted. Each record's signDate
                // must be non-null.
                return dy.getApplyReason() == reasonId
                        && signDate.compareTo(beginDate) >= 0 && signDate.compareTo(endDate) <= 0;
            }).count();
        }
        // Same inclusive date window with no reason filter.
        return waySupSignCountList.stream().filter(dy -> {
            Date signDate = dy.getSignDate();
            return signDate.compareTo(beginDate) >= 0 && signDate.compareTo(endDate) <= 0;
        }).count();
    }

    /**
     * 获取次数限制说明
     *
     * @param supQuotaPoolVoList SupQuotaPoolVo
     * @return List
     */
    private static List<String> getCountLimitExplain(List<SupQuotaPoolVo> supQuotaPoolVoList) {
        // Sized for one text per pool, although blank and repeated texts are dropped.
        List<String> countLimitDescList = new ArrayList<>(supQuotaPoolVoList.size());
        String countLimitDesc = "";
        for (SupQuotaPoolVo poolVo : supQuotaPoolVoList) {
            DynamicObject pool = poolVo.getSupQuotaPool();
            // A pool without a reason is described by the card-combination text; a pool with one
            // uses the per-reason text.
            DynamicObject reasonDy = pool.getDynamicObject("reason");
            if (reasonDy == null) {
                //取的是按照卡组合的
                countLimitDesc = getCountLimitDescByCard(poolVo);
            } else {
                countLimitDesc = getCountLimitDescByReason(poolVo);
            }
            // Keeps first-seen order and drops blank texts and texts identical to one already
            // listed.
            if (HRStringUtils.isNotEmpty(countLimitDesc) && !countLimitDescList.contains(countLimitDesc)) {
                countLimitDescList.add(countLimitDesc);
            }
            // Logs every generated text, including any dropped as blank or repeated.
            LOG.info("SupSignService.getCountLimitExplain countLimitDesc:{}", countLimitDesc);
        }
        // Order follows supQuotaPoolVoList, which the caller built in shift-date order.
        return countLimitDescList;
    }

    /**
     * 按卡组合次数限制说明
     *
     * @param poolVo SupQuotaPoolVo
     * @return String
     */
    private static String getCountLimitDescByCard(SupQuotaPoolVo poolVo) {
        // Texts use the pool's counters. Remaining counts are clamped to at least zero, so an
        // overdrawn pool shows 0 remaining.
        DynamicObject supQuotaPool = poolVo.getSupQuotaPool();
        // The pool's date sets the month name in the monthly branch.
        Date signDate = poolVo.getSignDate();
        //次数范围
        String countSco = supQuotaPool.getString("timescope");
        // Both range dates are formatted as yyyy-MM-dd but used only in the custom-range branch.
        String timeScopeBegin = WTCDateUtils.date2Str(supQuotaPool.getDate("timescopebegin"), "yyyy-MM-dd");
        String timeScopeEnd = WTCDateUtils.date2Str(supQuotaPool.getDate("timescopeend"), "yyyy-MM-dd");
        //正常次数上限
        int normalUsable = supQuotaPool.getInt("normalusable");
        //实际已经使用的次数
        int normalUsed = supQuotaPool.getInt("normalused");
        //当前实际冻结的次数
        int normalFreeze = supQuotaPool.getInt("normalfreeze");
        //剩余可用次数
        int normalRemain = Math.max(supQuotaPool.getInt("normalremain"), 0);
        //超额上限
        int aboveUsable = supQuotaPool.getInt("aboveusable");
        //实际超额使用次数
        int aboveUsed = supQuotaPool.getInt("aboveused");
        //实际超额冻结次数
        int aboveFreeze = supQuotaPool.getInt("abovefreeze");
        //剩余超额可用次数
        int aboveRemain = Math.max(supQuotaPool.getInt("aboveremain"), 0);
        //是否允许超额
        boolean isAllowAbove = "1".equals(supQuotaPool.getString("allowabove"));

        // Stays empty only if every format call below is skipped, which the if/else covers in all
        // cases.
        String countLimitDesc = "";
        //按月
        TimeRangeEnum countScoEnum = TimeRangeEnum.of(countSco);
        // Only MONTH takes the monthly wording; any other value of timescope, including an unknown
        // one, gets the custom range wording.
        if (TimeRangeEnum.MONTH == countScoEnum) {
            // Month is taken from signDate, not from the pool's range dates.
            int nowMonth = WTCDateUtils.getNowMonth(signDate);
            MonthEnum monthEnum = MonthEnum.of(nowMonth);
            // Overage is allowed only when "allowabove" is exactly "1".
            if (isAllowAbove) {
                // A positive overage cap gives the full text; a zero or negative cap gives the
                // shorter text, which shows only overage used plus frozen.
                if (aboveUsable > 0) {
                    // Arguments in order are month, normal cap, normal used plus frozen, normal
                    // remaining, overage cap, overage used plus frozen, and overage remaining. For
                    // example, cap 3 with 1 used and 1 frozen shows 3, 2 and 1.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAbove(), monthEnum.getName(), normalUsable,
                            normalUsed + normalFreeze, normalRemain,
                            aboveUsable, aboveUsed + aboveFreeze, aboveRemain);
                } else {
                    // Omits the overage cap and overage remaining; overage used plus frozen is the
                    // last argument.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAbove0(), monthEnum.getName(), normalUsable,
                            normalUsed + normalFreeze, normalRemain, aboveUsed + aboveFreeze);
                }
            } else {
                // With no overage allowed, only the normal figures are shown.
                countLimitDesc = MessageFormat.format(SupSignKDString.countDescNotAbove(), monthEnum.getName(), normalUsable,
                        normalUsed + normalFreeze, normalRemain);
            }
        } else {//自定义
            // Custom range follows the same three-way choice as the monthly branch.
            if (isAllowAbove) {
                if (aboveUsable > 0) {
                    // Same argument list as the monthly full text, with the begin and end dates in
                    // place of the month name.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAboveRange(), timeScopeBegin, timeScopeEnd,
                            normalUsable,
                            normalUsed + normalFreeze, normalRemain,
                            aboveUsable, aboveUsed + aboveFreeze, aboveRemain);
                } else {
                    // Range variant for a zero overage cap.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAboveRange0(), timeScopeBegin, timeScopeEnd,
                            normalUsable,
                            normalUsed + normalFreeze, normalRemain, aboveUsed + aboveFreeze);
                }
            } else {
                // Range variant with normal figures only.
                countLimitDesc = MessageFormat.format(SupSignKDString.countDescNotAboveRange(), timeScopeBegin, timeScopeEnd,
                        normalUsable, normalUsed + normalFreeze, normalRemain);
            }
        }
        // The result may still be blank if the text template formats to nothing, and the caller
        // drops blank texts.
        return countLimitDesc;
    }

    /**
     * 按事由次数限制说明
     *
     * @param poolVo SupQuotaPoolVo
     * @return String
     */
    private static String getCountLimitDescByReason(SupQuotaPoolVo poolVo) {
        // Same counters, clamping and branch choice as the card-combination text, with the
        // reason's name added to every text.
        DynamicObject supQuotaPool = poolVo.getSupQuotaPool();
        //申请日期
        Date signDate = poolVo.getSignDate();
        //次数范围
        String countSco = supQuotaPool.getString("timescope");
        // The range dates are used only when timescope is not MONTH.
        String timeScopeBegin = WTCDateUtils.date2Str(supQuotaPool.getDate("timescopebegin"), "yyyy-MM-dd");
        String timeScopeEnd = WTCDateUtils.date2Str(supQuotaPool.getDate("timescopeend"), "yyyy-MM-dd");
        //正常次数上限
        int normalUsable = supQuotaPool.getInt("normalusable");
        //实际已经使用的次数
        int normalUsed = supQuotaPool.getInt("normalused");
        //当前实际冻结的次数
        int normalFreeze = supQuotaPool.getInt("normalfreeze");
        //剩余可用次数
        int normalRemain = Math.max(supQuotaPool.getInt("normalremain"), 0);
        //是否允许超额
        boolean isAllowAbove = "1".equals(supQuotaPool.getString("allowabove"));
        //超额上限
        int aboveUsable = supQuotaPool.getInt("aboveusable");
        //实际超额使用次数
        int aboveUsed = supQuotaPool.getInt("aboveused");
        //实际超额冻结次数
        int aboveFreeze = supQuotaPool.getInt("abovefreeze");
        //剩余超额可用次数
        int aboveRemain = Math.max(supQuotaPool.getInt("aboveremain"), 0);
        //异常事由
        String reasonName = SignCardCommonService.getObjectName(supQuotaPool, "reason");

        // Every branch below assigns this, so it is replaced in all cases.
        String countLimitDesc = "";
        // As in the card text, any value other than MONTH is treated as a custom range.
        TimeRangeEnum countScoEnum = TimeRangeEnum.of(countSco);
        //按月
        if (TimeRangeEnum.MONTH == countScoEnum) {
            // Month name comes from the pool's sign date.
            int nowMonth = WTCDateUtils.getNowMonth(signDate);
            MonthEnum monthEnum = MonthEnum.of(nowMonth);
            // Overage wording requires "allowabove" to equal "1".
            if (isAllowAbove) {
                if (aboveUsable > 0) {
                    // The reason name follows the month, then come the seven counters in the same
                    // order as the card text.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAboveReason(), monthEnum.getName(), reasonName,
                            normalUsable,
                            normalUsed + normalFreeze, normalRemain,
                            aboveUsable, aboveUsed + aboveFreeze, aboveRemain);
                } else {
                    // With a zero or negative overage cap, the overage cap and remaining count are
                    // left out.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAboveReason0(), monthEnum.getName(), reasonName,
                            normalUsable,
                            normalUsed + normalFreeze, normalRemain,
                            aboveUsed + aboveFreeze);
                }
            } else {
                // Normal figures only, because overage is not allowed.
                countLimitDesc = MessageFormat.format(SupSignKDString.countDescNotAboveReason(), monthEnum.getName(), reasonName,
                        normalUsable, normalUsed + normalFreeze, normalRemain);
            }
        } else {//自定义
            // Custom range applies the same choice, starting with the begin and end dates.
            if (isAllowAbove) {
                if (aboveUsable > 0) {
                    // Begin, end and reason name, then the full counter set.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAboveReasonRange(), timeScopeBegin, timeScopeEnd,
                            reasonName,
                            normalUsable, normalUsed + normalFreeze, normalRemain,
                            aboveUsable, aboveUsed + aboveFreeze, aboveRemain);
                } else {
                    // Range text without the overage cap and remaining count.
                    countLimitDesc = MessageFormat.format(SupSignKDString.countDescAboveReasonRange0(), timeScopeBegin, timeScopeEnd,
                            reasonName,
                            normalUsable, normalUsed + normalFreeze, normalRemain,
                            aboveUsed + aboveFreeze);
                }
            } else {
                // Range text with normal figures only.
                countLimitDesc = MessageFormat.format(SupSignKDString.countDescNotAboveReasonRange(), timeScopeBegin, timeScopeEnd,
                        reasonName,
                        normalUsable, normalUsed + normalFreeze, normalRemain);
            }
        }
        // May be blank; getCountLimitExplain skips blank texts.
        return countLimitDesc;
    }

    /**
     * 排班查询排序
     *
     * @return 排序字段
     */
    public static String getAdBatchListOrderBy() {
        // ORM order-by string that puts the highest ids first.
        return "id desc";
    }

    /**
     * 通过排班规则引擎过滤，找出这种排班方式适合的考勤档案
     *
     * @param attFileBoIds        考勤档案
     * @param attFileScheduleEnum 方式枚举
     * @param planEntityNumber    计划实体
     * @return 考勤档案
     */
    public static Set<Long> getRuleByEngineAttFileBoIds(List<Long> attFileBoIds, AttFileScheduleEnum attFileScheduleEnum, String planEntityNumber) {
        // Null or empty input short-circuits before any query.
        if (WTCCollections.isEmpty(attFileBoIds)) {
            return Collections.emptySet();
        }
        // A new schedule service is made on each call; nothing is cached.
        IAttFileScheduleSrevice scheduleService = new AttFileScheduleServiceImpl();
        // Gives, per file boid, the schedule rows of the requested kind.
        Map<Long, List<DynamicObject>> attFilePlanMap = scheduleService.queryAttFileSchedule(attFileBoIds, attFileScheduleEnum, false);
        // Files with no schedule rows cannot match, so the result is empty.
        if (WTCCollections.isEmpty(attFilePlanMap)) {
            return Collections.emptySet();
        }
        //计划 --> 档案
        Map<Long, Set<Long>> planAttFileMap = Maps.newHashMapWithExpectedSize(attFilePlanMap.size());
        // Builds the field path "<enum key>.id" used to read each row's referenced plan id.
        String scheduleIdKey = WTCStringUtils.joinStr(attFileScheduleEnum.getKey(), ".", "id");
        // Inverts file-to-plans into plan-to-files. A file linked to several plans appears under
        // each, and sets absorb repeats.
        for (Map.Entry<Long, List<DynamicObject>> entry : attFilePlanMap.entrySet()) {
            Long attFileBoId = entry.getKey();
            List<DynamicObject> plans = entry.getValue();
            for (DynamicObject planDy : plans) {
                Set<Long> planAttFileBoIds = planAttFileMap.computeIfAbsent(planDy.getLong(scheduleIdKey), item -> new HashSet<>(4));
                planAttFileBoIds.add(attFileBoId);
            }
        }
        // These keys are treated as plan boids when the version filter is built below.
        Set<Long> planBoIds = planAttFileMap.keySet();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(planEntityNumber);
        // Filter built from the plan boids through WTCHisServiceHelper.validQFilterByBoNoStatus.
        QFilter qFilter = WTCHisServiceHelper.validQFilterByBoNoStatus(planBoIds);
        // Loads only id and boid, which is all the lookup below needs.
        DynamicObject[] planVersions = serviceHelper.queryOriginalArray("id,boid", qFilter.toArray());
        // If no plan versions are found, no file can qualify.
        if (planVersions == null || planVersions.length == 0) {
            return Collections.emptySet();
        }
        // Maps version id to boid, because the engine policy rows refer to version ids.
        // Collectors.toMap throws if an id appears twice.
        Map<Long, Long> planIdMap = Arrays.stream(planVersions).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("boid")));
        Set<Long> byEngineAttFileBoIds = Sets.newHashSetWithExpectedSize(attFileBoIds.size());
        // Rule-engine policy rows for the found plan versions; each row names its version in
        // "planid".
        List<DynamicObject> ruleSetWays = PlanRuleEngineHelper.getPolicyByPlanIds(planIdMap.keySet());
        if (WTCCollections.isNotEmpty(ruleSetWays)) {
            for (DynamicObject ruleSetWayDy : ruleSetWays) {
                long planId = ruleSetWayDy.getLong("planid");
                Long planBoId = planIdMap.get(planId);
                // Rows whose planid is not among the queried versions are ignored.
                if (planBoId != null) {
                    // All files on that plan qualify. For example, files 11 and 12 on plan boid
                    // 100 with version 101, plus a policy row with planid 101, add 11 and 12.
                    byEngineAttFileBoIds.addAll(planAttFileMap.get(planBoId));
                }
            }
        }
        // Files whose plans have no engine policy row are left out; the result is empty when no
        // rows are found.
        return byEngineAttFileBoIds;
    }
}
