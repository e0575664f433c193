/*
 * Checks each remaining sign-card item against the supplementary-sign rule of its plan and, where
 * the rule allows only exceptions, against the exception records on the item's shift belong date.
 * init must run before check. init finds each item's rule version and loads exception records and
 * exception-process history into the two maps. It also puts the time-set and count-set ids of the
 * matched rules on the shared context. check then reads those maps, records an error on each
 * failing item and returns false if any item failed.
 */
package kd.wtc.wtpm.business.signcard.validator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.IPlanRuleEngineService;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService;
import kd.wtc.wtbs.common.bill.ExRecordQuery;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.predata.wtbd.PreDataBillType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHisHelper;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 补签规则相关校验
 */
public class RuleCheckService extends AbstractSupSignCheckService {
    /**
     * Uses the default needQueryEx of true, so rules marked onlyexsupple are checked against
     * exception records.
     */
    public RuleCheckService(AdCheckContext ctx) {
        super(ctx);
    }
    /**
     * Passing false skips loading exception records and exception processes, and also skips the
     * onlyexsupple check in checkRule.
     */
    public RuleCheckService(AdCheckContext ctx,boolean needQueryEx) {
        super(ctx);
        this.needQueryEx = needQueryEx;
    }

    private boolean needQueryEx = true;
    /**
     * Starts true and is only ever set to false, so one failing item makes check return false for
     * the whole batch.
     */
    private boolean checkResult = true;
    /**
     * Serves two steps: requestRuleEngine sends the batch call, and matchRule pulls each plan's
     * rule out of the returned results.
     */
    private IPlanRuleEngineService planRuleEngineService = PlanRuleEngineService.getInstance();
    /**
     *  按人员分组好的异常记录
     */
    private Map<Long, List<DynamicObject>> exRecordByAttFileMap = new HashMap<>(16);
    /**
     *  按boid分组的异常处理历史版本
     */
    private Map<Long, List<DynamicObject>> exProcessMap = new HashMap<>(16);
    /**
     * Caps how many exception names go into the error message; any further names are replaced by a
     * single "...".
     */
    private static final int EXNAMESHOWLENGTH = 10;

    @Override
    public void init() {
        // A non-null list means init has already run, so a second call changes nothing.
        if (remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) {
            return;
        }

        // Loads rule versions for every rule id in the context over the bill's full date range at
        // once, so matchRule can read them from memory.
        Map<Long, List<DynamicObject>> ruleHisMap = SupSignHisHelper.querySuppleRuleHis(ctx.getRuleIdSet(),
                ctx.getBillMaxDateRange().item1, ctx.getBillMaxDateRange().item2);
        // Only items whose plan has ruletype "2" are sent to the rule engine; other plans get
        // their rule from ruleHisMap.
        List<PlanRuleEngineOutParam> outParamList = requestRuleEngine(remainAdCheckVoList);

        List<DynamicObject> adRuleList = new ArrayList<>(remainAdCheckVoList.size());
        Map<Long, List<DynamicObject>> ruleCacheMap = Maps.newHashMapWithExpectedSize(remainAdCheckVoList.size());
        List<ExRecordQuery> exRecordQueryList = new ArrayList<>(remainAdCheckVoList.size());


        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            // 根据日期寻找生效的补签规则
            DynamicObject planDy = adCheckVo.getAdPlanDy();
            List<DynamicObject> ruleList = matchRule(ruleCacheMap, planDy, ruleHisMap, outParamList);
            if (CollectionUtils.isEmpty(ruleList)) {
                continue;
            }

            Date signDate = adCheckVo.getShiftBelongDate();
            // Picks the rule version in effect on the shift belong date; items with no such
            // version keep a null rule and fail in checkRule.
            DynamicObject ruleDy = getDyDate(ruleList, signDate, true);
            if (ruleDy != null) {
                adCheckVo.setAdRuleDy(ruleDy);
                adRuleList.add(ruleDy);
                exRecordQueryList.add(new ExRecordQuery(adCheckVo.getPersonId(), signDate));
            }
        }
        // 查询对应时点的异常记录
        if (!CollectionUtils.isEmpty(exRecordQueryList) && needQueryEx) {
            // Only items that got a rule version add a query, so exception records are fetched
            // just for them.
            exRecordByAttFileMap = SignCardBatchService.getExRecordByAttPersonAndDate(exRecordQueryList);
            queryExProcess();
        }

        Set<Long> timeSetIdSet = Sets.newHashSetWithExpectedSize(adRuleList.size());
        Set<Long> countSetIdSet = Sets.newHashSetWithExpectedSize(adRuleList.size());
        for (DynamicObject ruleDy : adRuleList) {
            // An id of 0 means the rule has no time set or count set, so it is left out of the
            // sets.
            long timeSetId = SignCardCommonService.getObjectId(ruleDy, "timeset");
            if (timeSetId != 0) {
                timeSetIdSet.add(timeSetId);
            }
            long countSetId = SignCardCommonService.getObjectId(ruleDy, "countset");
            if (countSetId != 0) {
                countSetIdSet.add(countSetId);
            }
        }
        // Stores the id sets on the shared context, where other code can read them after this
        // init.
        ctx.setTimeSetIdSet(timeSetIdSet);
        ctx.setCountSetIdSet(countSetIdSet);
    }


    @Override
    public boolean check() {
        // With no remaining items there is nothing to fail, so the check passes.
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) {
            LOG.info("AbstractSupSignCheckService RuleCheckService remainAdCheckVoList isEmpty");
            return true;
        }
        // Goes through every item without stopping early, so each failing item gets its own error
        // message.
        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            checkRule(adCheckVo);
        }
        LOG.info("AbstractSupSignCheckService RuleCheckService checkResult:{}", checkResult);
        return checkResult;
    }

    private void checkRule(AdCheckVo adCheckVo) {
        DynamicObject adRuleDy = adCheckVo.getAdRuleDy();
        // A null rule means init found no rule version for the shift belong date, or the plan had
        // no rule at all.
        if (adRuleDy == null) {
            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.RuleCheck, date2Str(adCheckVo.getSignDate()));
            checkResult = false;
        } else {
            boolean onlyExSupple = adRuleDy.getBoolean("onlyexsupple");
            // When needQueryEx is false the exception maps were never filled, so the onlyexsupple
            // check is skipped rather than failing every item.
            if (onlyExSupple && needQueryEx) {
                checkRuleSetEx(adCheckVo);
            }
        }
    }

    /**
     * The item passes only if its att file has at least one exception record on the shift belong
     * date whose exception attribute the rule lists. The error message lists the allowed exception
     * names.
     */
    private void checkRuleSetEx(AdCheckVo adCheckVo) {
        DynamicObjectCollection exEntryColl = adCheckVo.getAdRuleDy().getDynamicObjectCollection("extypeentry");
        // 规则中允许的异常id
        Set<Long> allowSuppleExIdSet = Sets.newHashSetWithExpectedSize(exEntryColl.size());
        // 异常id与按处理方式控制的对应关系
        Map<Long,Boolean> exInfoMap = Maps.newHashMapWithExpectedSize(exEntryColl.size());
        // 异常名称提示信息，只展示前10个，其余以...补齐
        StringBuilder exNameSb = new StringBuilder();
        // 规则中的异常id
        getRuleSetExInfo(exEntryColl, allowSuppleExIdSet, exNameSb,exInfoMap);

        Long attFileBoId = adCheckVo.getAttFileId();
        Date shiftBelongDate = adCheckVo.getShiftBelongDate();
        List<DynamicObject> exRecordList = exRecordByAttFileMap.get(attFileBoId);
        if (CollectionUtils.isEmpty(exRecordList)) {
            setErrorMsg(adCheckVo, SupSignKDString.notHaveEx(), date2Str(adCheckVo.getSignDate()), exNameSb);
            checkResult = false;
        } else {
            // Passing the same date as start and end makes betweenDay match only records dated on
            // the shift belong date itself.
            List<DynamicObject> collect = exRecordList.stream().filter(item -> WTCDateUtils.betweenDay(item.getDate("recorddate"), shiftBelongDate, shiftBelongDate) && allowSuppleExIdSet.contains(item.getLong("exattributeid"))).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                setErrorMsg(adCheckVo, SupSignKDString.notHaveEx(), date2Str(adCheckVo.getSignDate()), exNameSb);
                checkResult = false;
            } else {
                checkCtrlByExProcess(adCheckVo, collect,exInfoMap);
            }
        }
    }

    /**
     * 对按异常处理控制的异常进行校验
     */
    private void checkCtrlByExProcess(AdCheckVo adCheckVo, List<DynamicObject> exRecordList, Map<Long, Boolean> exInfoMap) {
        // Records whose exception attribute has ctrlbyexprocess false or missing are accepted
        // without further checks. Flagged records need a matching process version that lists the
        // supplementary-sign bill type.
        Date shiftBelongDate = adCheckVo.getShiftBelongDate();
        for (DynamicObject exRecord : exRecordList) {
            // 如果异常校验没通过，直接跳出循环
            if(!adCheckVo.isCheckPass()){
                // Once the item has failed, the loop stops, so the item keeps only the first error
                // it received.
                return;
            }
            long exAttributeId = exRecord.getLong("exattributeid");
            Boolean isCtrlByExProcess = exInfoMap.get(exAttributeId);
            long attItemId = exRecord.getLong("attitemid");
            if(isCtrlByExProcess!=null && isCtrlByExProcess){
                long exProcessId = exRecord.getLong("exprocessid");
                List<DynamicObject> exProcessList = exProcessMap.get(exProcessId);
                if(CollectionUtils.isEmpty(exProcessList)){
                    setErrorMsg(adCheckVo,SupSignKDString.exProcessNoAd(),date2Str(adCheckVo.getSignDate()));
                    checkResult = false;
                    return;
                }
                // Picks the process version valid on the shift belong date from the versions
                // loaded by queryExProcess.
                DynamicObject exProcess = WTCHisServiceHelper.getHisVersionDy(shiftBelongDate, exProcessList);
                if(exProcess==null){
                    setErrorMsg(adCheckVo,SupSignKDString.exProcessNoAd(),date2Str(adCheckVo.getSignDate()));
                    checkResult = false;
                    return;
                }
                //考勤项或异常的处理方式中需包含补签单据类型
                checkCtrlByExProcess(adCheckVo,exProcess,exAttributeId,attItemId);
            }
        }
    }

    /**
     * Joins the bill types allowed for the record's attendance item and for its exception
     * attribute. It passes if either one includes the supplementary-sign type. A zero or negative
     * id skips its side.
     */
    private void checkCtrlByExProcess(AdCheckVo adCheckVo, DynamicObject exProcess, long exAttributeId, long attItemId) {
        // 对于按考勤项&异常控制的异常做校验
        if(exProcess != null){
            Map<Long,DynamicObjectCollection> attItemMap = new HashMap<>(4);
            Map<Long,DynamicObjectCollection> attributeMap = new HashMap<>(4);
            // Both maps are rebuilt from the process entries on every call; nothing is cached
            // between records.
            initExProcessAction(exProcess,attItemMap,attributeMap);
            DynamicObjectCollection dynsOfAttitem = attItemMap.get(attItemId);
            DynamicObjectCollection dynsOfAtttribution = attributeMap.get(exAttributeId);

            Set<Long> billTypeIds = Sets.newHashSetWithExpectedSize(attItemMap.size());
            if (attItemId > 0 && !CollectionUtils.isEmpty(dynsOfAttitem)) {
                billTypeIds.addAll(dynsOfAttitem.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList()));
            }
            if (exAttributeId > 0 && !CollectionUtils.isEmpty(dynsOfAtttribution)) {
                //从异常属性中找到单据类型是否存在
                billTypeIds.addAll(dynsOfAtttribution.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList()));
            }
            //都找不到错
            if(!billTypeIds.contains(PreDataBillType.PD_SUPPLY_SIGN_ID)){
                setErrorMsg(adCheckVo,SupSignKDString.exProcessNoAd(),date2Str(adCheckVo.getSignDate()));
                checkResult = false;
            }
        }
    }

    /**
     * 初始化异常处理方式
     */
    private void initExProcessAction(DynamicObject exProcess, Map<Long, DynamicObjectCollection> attItemMap,
                                     Map<Long, DynamicObjectCollection> attributeMap) {
        DynamicObjectCollection handleTypeColl = exProcess.getDynamicObjectCollection("entryentity");
        for (DynamicObject handleType : handleTypeColl) {
            DynamicObjectCollection attItems = handleType.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems){
                // If two entries list the same attendance item or attribute, the later entry's
                // action collection replaces the earlier one.
                attItemMap.put(attItem.getLong("fbasedataid.id"),handleType.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = handleType.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes){
                attributeMap.put(attribute.getLong("fbasedataid.id"),handleType.getDynamicObjectCollection("action"));
            }
        }
    }

    /**
     * 查询异常对应的异常处理方式
     */
    private void queryExProcess() {
        // With no exception records there are no process ids to look up, and exProcessMap stays
        // empty.
        if(CollectionUtils.isEmpty(exRecordByAttFileMap)){
            return;
        }
        Set<Long> exProcessBoIdSet = Sets.newHashSetWithExpectedSize(exRecordByAttFileMap.size());
        for (Map.Entry<Long, List<DynamicObject>> exRecordGroupEntry : exRecordByAttFileMap.entrySet()) {
            List<DynamicObject> value = exRecordGroupEntry.getValue();
            if (CollectionUtils.isEmpty(value)) {
                continue;
            }
            Set<Long> boIdSets = value.stream().map(item -> item.getLong("exprocessid")).collect(Collectors.toSet());
            exProcessBoIdSet.addAll(boIdSets);
        }
        if(!CollectionUtils.isEmpty(exProcessBoIdSet)){
            // Loads the rows with iscurrentversion false for every referenced boid, along with the
            // helper's data-status filter, all in one query.
            QFilter qFilterId = new QFilter("boid", "in", exProcessBoIdSet);
            QFilter qFilterVersion = new QFilter("iscurrentversion", "=", Boolean.FALSE);
            QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
            QFilter[] qs = new QFilter[]{qFilterId,qFilterVersion,qFilter};
            HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtp_exprocess");
            DynamicObject[] processArray = helper.loadDynamicObjectArray(qs);
            // Replaces the whole map, so boids that match no rows are missing and make
            // checkCtrlByExProcess report an error.
            exProcessMap =  Arrays.stream(processArray).collect(Collectors.groupingBy(item -> item.getLong("boid")));
        }
    }

    /**
     * 设置允许补签的异常id和提示消息
     */
    private void getRuleSetExInfo(DynamicObjectCollection exEntryColl, Set<Long> allowSuppleExIdSet,
                                  StringBuilder exNameSb, Map<Long,Boolean> exInfoMap) {
        // Counts only entries that have an exception attribute, so that index decides both the
        // name cap and whether "..." is added.
        int index = 0;
        for (DynamicObject dynamicObject : exEntryColl) {
            DynamicObject exDy = dynamicObject.getDynamicObject("exattribute");
            if (exDy != null) {
                long exAttId = exDy.getLong("id");
                boolean isCtrlByExProcess = dynamicObject.getBoolean("ctrlbyexprocess");
                // If the same attribute appears twice, the later entry's ctrlbyexprocess flag wins
                // and its name is added again.
                exInfoMap.put(exAttId,isCtrlByExProcess);
                allowSuppleExIdSet.add(exDy.getLong("id"));
                if (index < EXNAMESHOWLENGTH) {
                    exNameSb.append(exDy.getString("name")).append('，');
                }
                index++;
            }
        }
        // Drops the trailing full-width comma. For example, 12 listed exceptions give the first 10
        // names joined by commas, then "..."; exactly 10 give no "...".
        int length = exNameSb.length();
        if (length > 0) {
            int start = exNameSb.length() - 1;
            exNameSb.replace(start, length, "");
            if (index > EXNAMESHOWLENGTH) {
                exNameSb.append("...");
            }
        }
    }

    private List<PlanRuleEngineOutParam> requestRuleEngine(List<AdCheckVo> remainAdCheckVoList) {
        List<PlanRuleEngineInParam> planRuleEngineParamList = new ArrayList<>(remainAdCheckVoList.size());
        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            DynamicObject planDy = adCheckVo.getAdPlanDy();
            DynamicObject attFileDy = adCheckVo.getAttFileVersion();
            // Items whose att file version is null send no request, so the engine results hold
            // nothing for them from this call.
            if (Objects.nonNull(attFileDy) && "2".equals(adCheckVo.getAdPlanDy().getString("ruletype"))) {
                PlanRuleEngineInParam inParam = new PlanRuleEngineInParam();
                inParam.setAttFile(attFileDy);
                inParam.setShift(adCheckVo.getShift());
                inParam.setPlan(planDy);
                inParam.setDate(adCheckVo.getShiftBelongDate());
                planRuleEngineParamList.add(inParam);
            }
        }
        // Skips the engine call when no item qualifies and returns an empty list instead.
        if (!CollectionUtils.isEmpty(planRuleEngineParamList)) {
            return planRuleEngineService.batchCallRuleEngine(PlanSceneEnum.AD, planRuleEngineParamList);
        }
        return Collections.emptyList();
    }

    private List<DynamicObject> matchRule(Map<Long, List<DynamicObject>> ruleCacheMap, DynamicObject planDy,
                                          Map<Long, List<DynamicObject>> ruleHisMap, List<PlanRuleEngineOutParam> outParamList) {
        long planId = planDy.getLong("id");
        // The cache is keyed by plan id only, so the first item of a plan decides the rule list
        // used by every later item of that plan.
        List<DynamicObject> ruleList = ruleCacheMap.get(planId);
        if (CollectionUtils.isEmpty(ruleList)) {
            String ruleType = planDy.getString("ruletype");
            if ("2".equals(ruleType)) {
                Optional<DynamicObject> ruleOptional = planRuleEngineService.getRuleFromRuleEngineParam(outParamList,planDy);
                if (ruleOptional.isPresent()) {
                    ruleList = Collections.singletonList(ruleOptional.get());
                }
            } else {
                long ruleId = SignCardCommonService.getObjectId(planDy, "rule");
                ruleList = ruleHisMap.get(ruleId);
            }
            // A null or empty result is cached too, but the isEmpty check above means it is looked
            // up again on the next item with that plan.
            ruleCacheMap.put(planId, ruleList);
        }
        return ruleList;
    }
}
