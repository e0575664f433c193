/*
 * Turns attendance sign cards into per-file date ranges and dispatches the jobs that keep the
 * sign-card quota pool current. getSupInfoByAdjoinDate sorts check records per attendance file by
 * shift belong date and chains dates at most one day apart into ranges. It then merges ranges from
 * different files that share exactly the same start and end. updateQuotaPoolByCardMatch reads a
 * date range and person ids from the task parameter, deduplicates the queried sign cards and
 * starts the quota pool calculation. updateAdQuotaPool and both dispatchUpdateQuotaPoolTask
 * overloads only build an AdDispatchTaskParam and hand it to BillJobDispatchService.
 */
package kd.wtc.wtpm.business.supquotapool;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.job.BillJobDispatchService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;
import kd.wtc.wtpm.vo.suppleapply.AdTriggerMatch;

import org.apache.commons.lang3.time.StopWatch;

public class SupQuotaPoolTaskService {
    private static final Log LOG = LogFactory.getLog(SupQuotaPoolTaskService.class);

    private SupQuotaPoolTaskService() {
    }

    /**
     * 按归属日期将相邻的补卡信息归组
     *
     * @param adCheckVoList 考勤补卡信息
     * @return 触发任务校验考勤数据
     */
    public static List<AdTriggerMatch> getSupInfoByAdjoinDate(List<AdCheckVo> adCheckVoList) {
        // 按考勤档案分组，排序归属日期
        Map<Long, List<AdCheckVo>> attFileAdCheckVoMap = adCheckVoList.stream().collect(Collectors.groupingBy(AdCheckVo::getAttFileId));
        List<AdTriggerMatch> adTriggerMatches = new ArrayList<>(adCheckVoList.size());
        for (Map.Entry<Long, List<AdCheckVo>> adCheckVoEntry : attFileAdCheckVoMap.entrySet()) {
            // Each list here is built by groupingBy, so sorting it leaves the caller's list
            // untouched; every record needs a non-null shift belong date or the comparator throws.
            adCheckVoEntry.getValue().sort(Comparator.comparing(AdCheckVo::getShiftBelongDate));

            AdTriggerMatch adTriggerMatch = null;
            for (AdCheckVo adCheckVo : adCheckVoEntry.getValue()) {
                Date shiftDate = adCheckVo.getShiftBelongDate();
                // The first record of a file always opens a group; the group stores the file and
                // person of its opening record only, and later records just move the end date.
                if (adTriggerMatch == null) {
                    adTriggerMatch = new AdTriggerMatch();
                    adTriggerMatch.setStartDate(shiftDate);
                    adTriggerMatch.setEndDate(shiftDate);
                    adTriggerMatch.getAttFileIds().add(adCheckVo.getAttFileId());
                    adTriggerMatch.getAttPersonIds().add(adCheckVo.getPersonId());
                    // 新的补卡组
                    adTriggerMatches.add(adTriggerMatch);
                } else if (shiftDate.getTime() - adTriggerMatch.getEndDate().getTime() > 86400000L) {
                    // The gap is measured from the group's current end date, so consecutive days
                    // keep extending one group; for example, belong dates 1st, 2nd and 4th give
                    // the ranges 1st–2nd and 4th–4th, because 4th minus 2nd is two days, over
                    // 86400000 ms.
                    adTriggerMatch = new AdTriggerMatch();
                    adTriggerMatch.setStartDate(shiftDate);
                    adTriggerMatch.setEndDate(shiftDate);
                    adTriggerMatch.getAttFileIds().add(adCheckVo.getAttFileId());
                    adTriggerMatch.getAttPersonIds().add(adCheckVo.getPersonId());
                    // 新的补卡组
                    adTriggerMatches.add(adTriggerMatch);
                } else {
                    // 间隔在24小时内，归为一组
                    adTriggerMatch.setEndDate(shiftDate);
                }
            }
        }

        // 相同日期合并
        List<AdTriggerMatch> joinAdTriggerMatches = new ArrayList<>(adTriggerMatches.size());
        // Pairwise pass: each unmerged group absorbs the file and person ids of every later
        // unmerged group with identical start and end, so files A and B both spanning 3rd–5th
        // become one group holding both files.
        for (int index = 0; index < adTriggerMatches.size(); index++) {
            AdTriggerMatch triggerMatch = adTriggerMatches.get(index);
            if (!triggerMatch.isMerged()) {
                for (int jj = index + 1; jj < adTriggerMatches.size(); jj++) {
                    AdTriggerMatch match = adTriggerMatches.get(jj);
                    if (!match.isMerged()
                            && triggerMatch.getEndDate().compareTo(match.getEndDate()) == 0
                            && triggerMatch.getStartDate().compareTo(match.getStartDate()) == 0) {
                        triggerMatch.getAttFileIds().addAll(match.getAttFileIds());
                        triggerMatch.getAttPersonIds().addAll(match.getAttPersonIds());
                        match.setMerged(true);
                    }
                }
                triggerMatch.setMerged(true);
                // 加入集合
                joinAdTriggerMatches.add(triggerMatch);
            }
        }
        // The result keeps each surviving group in first-seen order, and each group appears
        // exactly once.
        return joinAdTriggerMatches;
    }


    /**
     * 按日期范围查询补签卡并初始化额度池
     *
     * @param params 补卡校验入参
     */
    public static void updateQuotaPoolByCardMatch(AdDispatchTaskParam params) {
        LOG.info("SupQuotaPoolTaskService.updateQuotaPoolByMatch begin");
        StopWatch stopWatch = StopWatch.createStarted();

        Date startDate = params.getStartDate();
        Date endDate = params.getEndDate();

        Set<Long> attPersonIds = params.getDataIds();
        // dataIds is read as person ids here, which is what updateAdQuotaPool puts into it,
        // together with the date range.
        DynamicObject[] signCards = SupSignHelper.querySignCardByIds(startDate, endDate, attPersonIds);
        /*
         * 收集补签卡信息
         * 判重key: 考勤档案id + 补签日期 + 申请原因id
         */
        List<AdCheckVo> allAdCheckVoList = new ArrayList<>(signCards.length);
        // 补签累计判重
        Set<String> attFileBoSignDateSet = Sets.newHashSetWithExpectedSize(signCards.length);
        for (DynamicObject signCard : signCards) {
            DynamicObject attFile = signCard.getDynamicObject("attfilebo");
            if (attFile == null) {
                continue;
            }
            //补签时间
            Date signPoint = WTCDateUtils.getZeroDate(signCard.getDate("signpoint"));
            //申请原因
            DynamicObject reasonDy = signCard.getDynamicObject("applyreason");
            String attFileBoSignDate = getJoinRepeatKey(attFile, reasonDy, signPoint);
            // 本次批量任务，重复累计过滤
            if (!attFileBoSignDateSet.add(attFileBoSignDate)) {
                continue;
            }

            DynamicObject personDy = signCard.getDynamicObject("attperson");
            if (personDy == null) {
                continue;
            }
            AdCheckVo adCheckVo = new AdCheckVo();
            adCheckVo.setPersonId(personDy.getLong("id"));
            adCheckVo.setPersonName(personDy.getString("name"));

            // The record carries the file's boid, while the duplicate key was built from the
            // file's id.
            long attFileBoId = attFile.getLong("boid");
            adCheckVo.setAttFileId(attFileBoId);
            adCheckVo.setAttFile(attFile);
            adCheckVo.setSignDate(signPoint);
            adCheckVo.setShiftBelongDate(
                    SignCardCommonService.getShiftBelongDate(adCheckVo.getSignDate(), signCard.getString("pointtag")));
            adCheckVo.setReason(reasonDy);
            adCheckVo.setSupSignInfoId(signCard.getLong("id"));

            allAdCheckVoList.add(adCheckVo);
        }
        // 初始化补卡额度池
        if (!CollectionUtils.isEmpty(allAdCheckVoList)) {
            AdCheckService.initCalcAdCheckVoQuotaPool(allAdCheckVoList, "card_match", SignCardBillTypeEnum.SUPSIGN_BATCHBILL);
            LOG.info("SupQuotaPoolTaskService.updateQuotaPoolByMatch allAdCheckVoList size:{}", allAdCheckVoList.size());
        }
        stopWatch.stop();
        LOG.info("SupQuotaPoolTaskService.updateQuotaPoolByMatch end use time:{}", stopWatch.getTime());
    }


    /**
     * 考勤档案id + 补签日期 + 申请原因id
     */
    private static String getJoinRepeatKey(DynamicObject attFile, DynamicObject reasonDy, Date signPoint) {
        long attFileId = attFile == null ? 0L : attFile.getLong("id");
        long reasonId = reasonDy == null ? 0L : reasonDy.getLong("id");

        return Joiner.on('_').join(
                attFileId,
                signPoint.getTime(),
                reasonId);
    }


    /**
     * 派发更新额度池任务
     *
     * @param dataEntities 单据对象
     * @param opKey        操作key
     * @param billType     单据类型
     * @param isSync       是否同步执行
     */
    public static void dispatchUpdateQuotaPoolTask(DynamicObject[] dataEntities, String opKey, SignCardBillTypeEnum billType, boolean isSync) {

        // Overload that always asks for sign cards to be generated.
        dispatchUpdateQuotaPoolTask(dataEntities, opKey, billType, isSync, true);
    }

    /**
     * 派发更新额度池任务
     *
     * @param dataEntities    单据对象
     * @param opKey           操作key
     * @param billType        单据类型
     * @param isSync          是否同步执行
     * @param needGenSignCard 是否生成签卡
     */
    public static void dispatchUpdateQuotaPoolTask(DynamicObject[] dataEntities, String opKey, SignCardBillTypeEnum billType, boolean isSync, boolean needGenSignCard) {
        // Bill ids go into a set, so a bill passed twice is dispatched once.
        List<Long> billIdList = Arrays.stream(dataEntities).map(item -> item.getLong("id")).collect(Collectors.toList());
        String className = "kd.wtc.wtpm.business.signcard.job.AdUpdatePoolTask";
        AdDispatchTaskParam param = new AdDispatchTaskParam();
        param.setClassName(className);
        param.setBillType(billType);
        param.setOpType(opKey);
        param.setDataIds(Sets.newHashSet(billIdList));
        param.setSync(isSync);
        param.setNeedGenSignCard(needGenSignCard);
        BillJobDispatchService.dispatchBillTask(param);
    }

    /**
     * 补卡匹配后派发更新额度池任务
     *
     * @param startDate      开始时间
     * @param endDate        结束时间
     * @param attPersonIds   考勤人员ID
     * @param isSync         true：同步执行
     */
    public static void updateAdQuotaPool(Date startDate, Date endDate, Set<Long> attPersonIds, boolean isSync) {
        LOG.info("SupQuotaPoolTaskService.updateAdQuotaPool signCardIds size :{}", attPersonIds.size());

        // When counts are calculated from sign cards, no update task is dispatched at all.
        boolean calcCountBySignCard = SignCardBatchService.isCalcCountBySignCard();
        // 按签卡计算次数时不派发更新任务
        if (!CollectionUtils.isEmpty(attPersonIds) && !calcCountBySignCard) {
            // Unlike the bill path, no bill type is set; the task receives only person ids, the
            // range and the "card_match" operation.
            AdDispatchTaskParam adDispatchTaskParam = new AdDispatchTaskParam();
            adDispatchTaskParam.setDataIds(attPersonIds);
            adDispatchTaskParam.setStartDate(startDate);
            adDispatchTaskParam.setEndDate(endDate);
            adDispatchTaskParam.setOpType("card_match");
            adDispatchTaskParam.setClassName("kd.wtc.wtpm.business.signcard.job.AdUpdatePoolTask");
            adDispatchTaskParam.setSync(isSync);
            BillJobDispatchService.dispatchBillTask(adDispatchTaskParam);
        }
    }


}
