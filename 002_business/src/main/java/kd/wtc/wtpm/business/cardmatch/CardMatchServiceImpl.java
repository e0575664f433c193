package kd.wtc.wtpm.business.cardmatch;

import com.google.common.collect.Sets;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin;
import kd.sdk.wtc.wtpm.business.cardmatch.OffShiftTakeCardRangeEvent;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.constants.takecard.CardRuleConstants;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.enums.signcard.OnceCardModeEnum;
import kd.wtc.wtbs.common.enums.signcard.TaskCardModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.sign.CheckCard;
import kd.wtc.wtbs.common.model.sign.CheckCardEntry;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.common.vo.cardmatch.ExLogVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchDetailVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.OffRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TakeCardRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.TimeZoneVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;
import kd.wtc.wtpm.enums.MatchStatusEnum;

/**
 * class description:考勤卡匹配服务
 *
 */
public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {
    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    /**
     * Entry point of a batch run: prepares all task data, runs the matching only when preparation
     * returned a task vo, and logs the total elapsed time through costLog.
     */
    @Override
    public void batchCardMatch(WTCTaskParam taskParams) {
        LOG.info("cardmatch,start....");
        // Start timestamp in epoch milliseconds; costLog subtracts it from the current time when
        // the run finishes.
        long batchMatch = new Date().getTime();
        // beforeBatchCardMatch always creates a MatchTaskVo, so the cast matches the runtime type;
        // it passes on the null that fillTaskVo returns when the file query is empty.
        MatchTaskVo taskVo = (MatchTaskVo) beforeBatchCardMatch(taskParams);
        // no attendance files found: nothing to match
        if (taskVo != null) {
            doBatchCardMatch(taskVo);
        }
        costLog("batchMatch", batchMatch);
        LOG.info("cardmatch,end....");
    }

    /**
     * Copies task identity, the requested period and the sharded person and file ids into a fresh
     * MatchTaskVo, then delegates all data loading to fillTaskVo and returns its result, which may
     * be null.
     */
    @Override
    protected TaskVo beforeBatchCardMatch(WTCTaskParam taskParams) {
        MatchTaskVo taskVo = new MatchTaskVo();
        taskVo.setStartTime(new Date());
        String type = taskParams.getTaskSource();
        // Only manual, scheduled and batch-ad sources mark the task as distributed and carry
        // main/sub task ids; the stop checks in doBatchCardMatch and processSingleAttFileBoMatch
        // run only for distributed tasks.
        if (WTCSource.MANUAL.code.equals(type) || WTCSource.SCHEDULE.code.equals(type) || WTCSource.BATCH_AD.getCode().equals(type)) {
            taskVo.setDistributed(true);
            taskVo.setTaskId(taskParams.getMainTaskId());
            taskVo.setSubTaskId(taskParams.getTaskId());
        }
        // The period arrives as "yyyy-MM-dd HH:mm:ss" strings; the Date forms drive the file and
        // overtime queries, while the LocalDate forms set below drive the sign-card lookup.
        Date startDate = WTCDateUtils.str2Date(String.valueOf((Object) taskParams.getParam("startDate")), "yyyy-MM-dd HH:mm:ss");
        Date endDate = WTCDateUtils.str2Date(String.valueOf((Object) taskParams.getParam("endDate")), "yyyy-MM-dd HH:mm:ss");
        taskVo.setStartDate(startDate);
        taskVo.setEndDate(endDate);
        taskVo.setStart(WTCDateUtils.toLocalDate(startDate));
        taskVo.setEnd(WTCDateUtils.toLocalDate(endDate));

        // Each sharding detail adds one person id, one file id and one file bo id; the sets absorb
        // duplicates, so several details for one person still give one person entry.
        List<Object> details = taskParams.getTaskShardingDetails();
        taskVo.setAttFileIds(new HashSet<>(details.size()));
        taskVo.setAttPersonIds(new HashSet<>(details.size()));
        taskVo.setAttFileBoIds(new HashSet<>(details.size()));
        for (Object detail : details) {
            WTCTaskCalShardingDetail shardingDetail = (WTCTaskCalShardingDetail) detail;
            taskVo.getAttPersonIds().add(shardingDetail.getAttPersonId());
            taskVo.getAttFileIds().add(shardingDetail.getAttFileId());
            taskVo.getAttFileBoIds().add(shardingDetail.getAttFileBoId());
        }
        return fillTaskVo(taskVo);
    }

    /**
     * Loads every collection the per-day matcher reads and stores it on the task vo. Returns null
     * when no file version overlaps the period, otherwise the same task vo. The file bo ids found
     * by the query, not the requested ones, drive the mode, card and time-zone schedule lookups,
     * so these queries must run after the file query.
     */
    private TaskVo fillTaskVo(MatchTaskVo taskVo){
        TaskSummaryVo summary = new TaskSummaryVo();
        Set<Long> attPersonIds = taskVo.getAttPersonIds();
        Map<Long, List<DynamicObject>> personAttFileMap = new HashMap<>(attPersonIds.size());
        // Fields used later: boid, bsed, bsled and enddate bound each version's effective period;
        // atttag.attendstatus and usablestatus feed isLegalMatch; the wtteinfo frozen dates feed
        // isFrozenDate; org.id goes into details and logs.
        String queryFields = "boid,attperson.id,bsed,bsled,enddate,id,org.id,atttag.attendstatus,affiliateadminorg.id,wtteinfo.frozenstartdate,wtteinfo.frozenenddate,usablestatus";
        AttFileQueryParam queryParam = new AttFileQueryParam();
        // Overlap test: a version is kept when it starts on or before the task end and ends on or
        // after the task start. For a task from the 1st to the 31st, a version running from the
        // 25th into the next month is kept.
        queryParam.setqFilter(new QFilter("bsed", "<=", taskVo.getEndDate()).and("bsled", ">=", taskVo.getStartDate()));
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setProperties(queryFields);
        queryParam.setSetBoIds(taskVo.getAttFileBoIds());
        queryParam.setAttStatus(null);
        // Usable status is limited to "0" and "-1"; "-1" versions are still loaded so that
        // isLegalMatch can log them as not run instead of dropping them silently.
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));

        long attFileQuery = new Date().getTime();
        List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
            costLog("attFileQuery", attFileQuery);
        if(CollectionUtils.isEmpty(attFileList)){
            LOG.warn("cardmatch,taskId = {},未找到考勤档案", taskVo.getTaskId());
            return null;
        }

        // Versions are grouped by person here; singleAttMatch regroups each person's list by boid,
        // so one person can own several files, each with several versions.
        Set<Long> attFileBoIds = new HashSet<>(attFileList.size());
        for(DynamicObject attFile: attFileList){
            attFileBoIds.add(attFile.getLong("boid"));
            List<DynamicObject> attFiles = personAttFileMap.get(attFile.getLong("attperson.id"));
            if(CollectionUtils.isEmpty(attFiles)){
                List<DynamicObject> fileList = new ArrayList<>(1);
                fileList.add(attFile);
                personAttFileMap.put(attFile.getLong("attperson.id"), fileList);
            }else{
                attFiles.add(attFile);
                personAttFileMap.put(attFile.getLong("attperson.id"), attFiles);
            }
        }
        // The summary keeps the requested person ids but only the file bo ids that the query
        // actually returned.
        summary.setAttFileBoIds(attFileBoIds);
        summary.setAttPersonIds(taskVo.getAttPersonIds());
        taskVo.setSummary(summary);
        taskVo.setPersonAttFileMap(personAttFileMap);

        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(attFileBoIds);
        long attModeQuery = new Date().getTime();
        // Attendance mode schedule per file bo id; isLegalMatch fails a version whose bo id has no
        // entry in this map.
        Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.MODE, param);
            costLog("attModeQuery", attModeQuery);
        taskVo.setAttModeMap(attModeMap);

        long attCardQuery = new Date().getTime();
        // Attendance card schedule per file bo id, read by CardMatchHelper.setAttCard for each
        // day.
        Map<Long, List<DynamicObject>> attCardMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.CARD, param);
            costLog("attCardQuery", attCardQuery);
        taskVo.setAttCardMap(attCardMap);

        // The load flag is set only after the mode and card queries, so only the time-zone query
        // runs with it; getTimeDiff reads tz.timedif and tz.id from these rows.
        param.setLoad(Boolean.TRUE);
        long timeZoneQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> timeZoneMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.TZ, param);
            costLog("timeZoneQuery", timeZoneQuery);
        taskVo.setTimeZoneMap(timeZoneMap);

        long signCardQuery = new Date().getTime();
        // Punches for all persons over the undecorated task period; every matching step filters
        // this per-person list by UTC windows.
        List<SignCard> allSignCards = CardMatchHelper.getAllSignCardsByAttPersons(taskVo.getAttPersonIds(), taskVo.getStart(), taskVo.getEnd());
            costLog("signCardQuery", signCardQuery);
        long signCardSort = new Date().getTime();
        // Groups punches per person; persons without punches get no key, so
        // MatchVo.getAllSignCards can be null for them.
        Map<Long, List<SignCard>> signCardMap = allSignCards.stream()
                .collect(Collectors.groupingBy(SignCard::getAttPersonId));
        for (Map.Entry<Long, List<SignCard>> entry: signCardMap.entrySet()) {
            // Sorts ascending by UTC sign point and breaks ties by source id ascending; a record
            // lacking a UTC point compares equal to everything. Later steps take the first element
            // as earliest and the last as latest, so they rely on this order.
            entry.getValue().sort((o1, o2) -> {
                LocalDateTime localDateTime1 = o1.getSignPointUtc();
                LocalDateTime localDateTime2 = o2.getSignPointUtc();
                if(null == localDateTime1 || null == localDateTime2){
                    return 0;
                }
                if(localDateTime1.compareTo(localDateTime2)<0){
                    return -1;
                }else if(localDateTime1.compareTo(localDateTime2)==0){
                    long source1 = o1.getSource();
                    long source2 = o2.getSource();
                    return Long.compare(source1,source2);
                }
                return 1;
            });
        }
            costLog("signCardSort", signCardSort);
        taskVo.setSignCardMap(signCardMap);

        long otApplyBillQuery = new Date().getTime();
        // Overtime apply bills per person and duty date with their earliest and latest times,
        // fetched through a cross-service call; the cast assumes that return shape.
        Map<Long, Map<Date, OtDutyDateStartEndTime>> otApplyBills = (Map<Long, Map<Date, OtDutyDateStartEndTime>>) WTCServiceHelper
                .invokeWtcWtomBizService("IOverTimeApplyBillService", "queryDutyDateMaxAndMinTime",
                        new Object[]{taskVo.getAttPersonIds(), taskVo.getStartDate(), taskVo.getEndDate()});
            costLog("otApplyBillQuery", otApplyBillQuery);
        taskVo.setOtApplyMap(otApplyBills);

        return taskVo;
    }

    /**
     * do batch matching
     * @param taskVo task data
     */
    private void doBatchCardMatch(MatchTaskVo taskVo){
        //获取相关规则参数 包含前后两天数据
        Date shiftStart = WTCDateUtils.getCustomDate(taskVo.getStartDate(), -2);
        // Shift, rule and tag data are loaded two days beyond each end of the period, because each
        // day also reads yesterday's and tomorrow's shift and rule, and the rest-day range
        // builders and the fallback helpers look two days ahead or back.
        Date shiftEnd = WTCDateUtils.getCustomDate(taskVo.getEndDate(), 2);

        LocalDate shiftStartLocal = WTCDateUtils.toLocalDate(shiftStart);
        LocalDate shiftEndLocal = WTCDateUtils.toLocalDate(shiftEnd);

        long effectiveCardQuery = new Date().getTime();
        // Called once with the widened start date and once with the widened end date; the helper
        // stores the results on the task vo itself.
        CardMatchHelper.getWorkEffectivePoints(false, shiftStartLocal, taskVo.getAttPersonIds(), taskVo);
        CardMatchHelper.getWorkEffectivePoints(true, shiftEndLocal, taskVo.getAttPersonIds(), taskVo);
            costLog("effectiveCardQuery", effectiveCardQuery);

        long dutyShiftQuery = new Date().getTime();
        // Duty shift history for every file bo id over the widened window; isLegalSingleMatch,
        // setMatchVoProperties and the range builders all look up a day's shift through it.
        DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(new ArrayList<>(taskVo.getAttFileBoIds()), shiftStart, shiftEnd);
            costLog("dutyShiftQuery", dutyShiftQuery);
        taskVo.setDutyShift(dutyShifts);

        long ruleConfigQuery = new Date().getTime();
        // Take-card configuration versions keyed by bo id; processCheckCard picks the version
        // valid on the match date with SignCardCommonService.getDyDate.
        Map<Long, List<DynamicObject>> ruleConfigMap = CardMatchHelper.getAllTakeRuleConfigs(shiftStart, shiftEnd);
            costLog("ruleConfigQuery", ruleConfigQuery);
        taskVo.setRuleConfigMap(ruleConfigMap);

        long takeRuleQuery = new Date().getTime();
        // Take-card rule versions keyed by rule bo id; each lookup picks the version valid on the
        // date being matched.
        Map<Long, List<DynamicObject>> ruleMap = CardMatchHelper.getAllTakeRules(shiftStart, shiftEnd);
            costLog("takeRuleQuery", takeRuleQuery);
        taskVo.setRuleMap(ruleMap);

        long shiftQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> shiftMap = CardMatchHelper.getAllShifts(shiftStart, shiftEnd);
            costLog("shiftQuery", shiftQuery);
        taskVo.setShiftMap(shiftMap);

        long pointTagQuery = new Date().getTime();
        // Manual point tags per person, then per date, then under the keys "start" and "end"; they
        // can override punches for the first and last entry of a day.
        Map<Long, Map<LocalDate, Map<String, PointTagLog>>> pointTagMap = CardMatchHelper.getAllManualPointTag(taskVo, shiftStartLocal, shiftEndLocal);
            costLog("pointTagQuery", pointTagQuery);
        taskVo.setPointTagMap(pointTagMap);

        long vaApplyQuery = new Date().getTime();
        // Loads leave bills onto the task vo; processTakeRangeForVaBill and checkVaCoverMustPoint
        // read them by file bo id.
        CardMatchHelper.getAllVaApplyBills(taskVo);
            costLog("vaApplyQuery", vaApplyQuery);

        //扩展插件
        WTCPluginProxy<CardMatchOffShiftExtPlugin> offShiftExtInstance = WTCPluginProxyFactory.create(null, CardMatchOffShiftExtPlugin.class, "kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin", null);
        taskVo.setOffShiftExtWTCPluginProxy(offShiftExtInstance);

        int size = 0;
        int attPersonSize = taskVo.getAttPersonIds().size();
        long calculateQuery = new Date().getTime();
        try{
            for (Long attPersonId: taskVo.getAttPersonIds()) {
                singleAttMatch(attPersonId, taskVo);
                size++;
                // Progress is reported after every 100th person and after the last one. With 250
                // persons it reports 40 at 100, 80 at 200 and 100 at 250; the float ratio is
                // truncated to int.
                if(size == attPersonSize || size % 100 == 0){
                    Float sizeDouble = size*1.0f;
                    Float attPersonDouble = attPersonSize*1.0f;
                    float progress = (sizeDouble / attPersonDouble) * 100;
                    WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(taskVo.getSubTaskId(), (int)progress);
                }
            }
        }catch (Exception exception) {
            // On an exception the summary is marked ERROR, which saveTaskDetail turns into a
            // failed callback; the return still runs the finally block below, so details are saved
            // either way.
            LOG.warn("cardmatch,执行异常",exception);
            taskVo.getSummary().setMessage(exception.getMessage());
            taskVo.getSummary().setStatus("ERROR");
            return;
        }finally {
            // Re-reads the stop flag after the loop so a stop request arriving mid-run still
            // prevents effective cards and quota pool updates from being written.
            boolean stop =  taskVo.isDistributed() && WTCShardingAbleTask.WTCShardingTaskHelper.isStop(taskVo.getSubTaskId());
                costLog("matchCalculate", calculateQuery);
            long saveTaskDetail = new Date().getTime();
            saveTaskDetail(taskVo, stop);
                costLog("saveTaskDetail", saveTaskDetail);
            // A stopped task saves only details, logs and the callback; effective cards and the
            // quota pool stay untouched.
            if(!stop){
                long saveEffectiveCard = new Date().getTime();
                CardMatchHelper.batchSaveEffectiveCards(taskVo);
                    costLog("saveEffectiveCard", saveEffectiveCard);
                long updateAdQuotaPool = new Date().getTime();
                // The quota pool is updated over the widened window, not just the task period,
                // matching the range of days whose data was loaded.
                SupQuotaPoolTaskService.updateAdQuotaPool(shiftStart, shiftEnd, taskVo.getAttPersonIds(), false);
                    costLog("updateAdQuotaPool", updateAdQuotaPool);
            }
        }
    }

    /**
     * Match the attendance punches of all files belonging to a single person.
     * @param personId The id of the attendance person to process
     */
    public void singleAttMatch(Long personId, MatchTaskVo taskVo) {
        // Matches every file of one person; exceptions are contained here so one person's failure
        // does not end the loop in doBatchCardMatch.
        LOG.debug("cardmatch,单人[{}]开始", personId);
        try{
            // Persons from the sharding details whose files were not returned by the file query
            // have no list here and are skipped with an info log.
            List<DynamicObject> attFiles = taskVo.getPersonAttFileMap().get(personId);
            if(CollectionUtils.isEmpty(attFiles)){
                if(LOG.isInfoEnabled()){
                    LOG.info("cardmatch,考勤人[{}]不存在考勤档案", personId);
                }
                return;
            }
            // Groups the person's versions by boid so each group is one file; sorting by bsed
            // ascending makes index 0 the earliest version and the last index the latest, which
            // processSingleAttFileBoMatch relies on for its bounds.
            Map<Long, List<DynamicObject>> map = attFiles.stream()
                    .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            for (Map.Entry<Long, List<DynamicObject>> entry: map.entrySet()) {
                List<DynamicObject> list = entry.getValue();
                list.sort((o1,o2) -> {
                    Date o1Date = o1.getDate("bsed");
                    Date o2Date = o2.getDate("bsed");
                    return Long.compare(o1Date.getTime(), o2Date.getTime());
                });
                processSingleAttFileBoMatch(personId, taskVo, list);
            }
        }catch (Exception exception) {
            if(LOG.isInfoEnabled()){
                LOG.info("cardmatch,执行异常(单人)", exception);
            }
        }finally {
            // Manual point-tag runs and ad-triggered runs save effective cards right after each
            // person rather than relying only on the batch save.
            if(taskVo.isManualPointTag() || taskVo.isFromAdTrigger()){
                CardMatchHelper.batchSaveEffectiveCards(taskVo);
            }
        }
    }

    /**
     * 人员单个档案处理匹配
     *
     * @param attPersonId 人员
     * @param taskVo      任务参数vo
     * @param attFileList 人员的考勤档案
     */
    private void processSingleAttFileBoMatch(Long attPersonId, MatchTaskVo taskVo, List<DynamicObject> attFileList) {
        // The detail row is built from the latest version and starts as SUCCESS; later checks can
        // downgrade it to FAIL or NOT_ACCOUNT.
        MatchDetailVo detailVo = initMatchDetailVo(attPersonId, taskVo, attFileList);

        //人员登记匹配列表
        taskVo.getDetailList().add(detailVo);

        //终止匹配任务
        boolean isStop = taskVo.isDistributed()
                && WTCShardingAbleTask.WTCShardingTaskHelper.isStop(taskVo.getSubTaskId());
        // Stop requested before this file starts: the file is recorded as not accounted and no day
        // is matched.
        if (isStop) {
            detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
            return;
        }

        //档案有效期间,无交叉任务期间,不执行
        Date fileMin = attFileList.get(0).getDate("bsed");
        Date fileMax = attFileList.get(attFileList.size() - 1).getDate("bsled");
        // No overlap when the task starts after fileMax or ends before fileMin; then the whole
        // period is logged once against the first version.
        boolean start = taskVo.getStartDate().after(fileMax);
        boolean end = taskVo.getEndDate().before(fileMin);
        if (start || end) {
            //任务无交集档案
            detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);

            ExLogVo exLogVo = initExLogVo(taskVo, attFileList.get(0), taskVo.getStart());
            String desc = CardMatchKDString.notInAttFileEffectiveDate();
            exLogVo.setDesc(taskVo.getStart().toString() + "~" + taskVo.getEnd().toString() + desc);
            taskVo.getExLogList().add(exLogVo);

            taskVo.getSummary().getNoRunAttFileBoIds().add(attFileList.get(0).getLong("boid"));
            taskVo.getSummary().getNoRunAttPersonIds().add(attPersonId);
            return;
        }

        //处理在档案有效期内并且在任务时间内的数据
        DynamicObject attFile0Dy = attFileList.get(0);
        // Detail start is the later of the first version's start and the task start: a file
        // starting on the 10th with a task starting on the 1st gives the 10th.
        Date startDate = attFile0Dy.getDate("bsed").compareTo(taskVo.getStartDate()) >= 0 ?
                attFile0Dy.getDate("bsed") : taskVo.getStartDate();
        detailVo.setStartDate(startDate);

        DynamicObject attFileNDy = attFileList.get(attFileList.size() - 1);
        // Detail end is the earliest of the latest version's bsled, the task end and the version's
        // enddate; if that lands before the start, the start is used so the range never inverts.
        Date extendDate = attFileNDy.getDate("bsled").compareTo(taskVo.getEndDate()) < 0 ?
                attFileNDy.getDate("bsled") : taskVo.getEndDate();
        if (extendDate.compareTo(attFileNDy.getDate("enddate")) >= 0) {
            extendDate = attFileNDy.getDate("enddate");
        }
        detailVo.setEndDate(extendDate);
        if (extendDate.before(startDate)) {
            detailVo.setEndDate(startDate);
        }

        /**
         * <ul>
         * <li>这里考虑两种情况</li>
         * <li>1.存在档案中间突兀的有断开的</li>
         * <li>2.任务期间跨N个档案的</li>
         * </ul>
         */
        for (DynamicObject item : attFileList) {
            // 考勤档案生效日期与任务开始日期取大
            Date attFileStartDate = item.getDate("bsed").compareTo(taskVo.getStartDate()) >= 0 ?
                    item.getDate("bsed") : taskVo.getStartDate();

            // 任务执行时间范围与考勤档案执行截止时间小的取小
            Date fileEndDate = item.getDate("bsled").compareTo(taskVo.getEndDate()) < 0 ?
                    item.getDate("bsled") : taskVo.getEndDate();

            // 取考勤档案执行截止时间 小的取小
            Date attFileEndDate = fileEndDate.compareTo(item.getDate("enddate")) < 0 ? fileEndDate :
                    item.getDate("enddate");

            // A version whose clipped start is after its clipped end has no day in the task: a
            // version ending on the 5th with a task from the 10th clips to 10th..5th. It is failed
            // and logged, and the loop continues with the next version.
            if (attFileStartDate.compareTo(attFileEndDate) > 0) {
                detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
                ExLogVo exLogVo = initExLogVo(taskVo, attFileList.get(0), WTCDateUtils.toLocalDate(attFileStartDate));
                String desc = CardMatchKDString.notInAttFileEffectiveDate();
                exLogVo.setDesc(WTCDateUtils.toLocalDate(attFileStartDate).toString() + "~" + taskVo.getEnd().toString() + desc);
                taskVo.getExLogList().add(exLogVo);

                taskVo.getSummary().getFailAttFileBoIds().add(attFileList.get(0).getLong("boid"));
                taskVo.getSummary().getFailAttPersonIds().add(attPersonId);
                continue;
            }
            // 获取时间段
            List<LocalDate> localDateList = CardMatchHelper.getLocalDates(taskVo, attFileStartDate, attFileEndDate,
                    item.getLong("id"));

            // Each day of the clipped version range becomes one MatchVo and one prepared ExLogVo;
            // the log is only added to the task when a check fails.
            for (LocalDate localDate : localDateList) {
                // Day start converted with the JVM default zone, the same conversion used for
                // MatchVo and ExLogVo dates.
                Date date = Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
                MatchVo matchVo = initMatchVo(attPersonId, localDate, item);
                ExLogVo exLogVo = initExLogVo(taskVo, item, localDate);

                // 设置考勤方式,考勤卡,时区
                CardMatchHelper.setAttMode(taskVo, date, matchVo);
                CardMatchHelper.setAttCard(taskVo, date, matchVo);
                CardMatchHelper.setTimeZone(taskVo, matchVo.getLocalDate(), matchVo);
                // The person's whole sorted punch list is attached; each matching path filters it
                // down to its own UTC window.
                matchVo.setAllSignCards(taskVo.getSignCardMap().get(attPersonId));

                // 前置校验
                boolean legal = isLegalMatch(item, matchVo, exLogVo, taskVo.getSummary(), detailVo, taskVo,
                        localDateList);
                // isLegalMatch checks version-level conditions and logs the whole date range once,
                // so a failure abandons the remaining days of this version; a day-level failure
                // from isLegalSingleMatch only skips that day.
                if (!legal) {
                    break;
                }
                boolean isLegalSingle = isLegalSingleMatch(matchVo, exLogVo, detailVo, taskVo, taskVo.getSummary());
                if (!isLegalSingle) {
                    continue;
                }
                processSingleMatch(taskVo, matchVo, exLogVo, detailVo, taskVo.getSummary());
            }
        }
    }


    /**
     * 初始化人员匹配明细VO
     *
     * @param attPersonId 人员
     * @param taskVo      任务参数vo
     * @param attFile     考勤档案
     * @return the match detail vo
     */
    private MatchDetailVo initMatchDetailVo(Long attPersonId, MatchTaskVo taskVo, List<DynamicObject> attFiles) {
        // The detail row takes org, id and boid from the last, i.e. latest, version of the file.
        DynamicObject attFile = attFiles.get(attFiles.size() - 1);

        MatchDetailVo matchDetailVo = new MatchDetailVo();
        matchDetailVo.setOrgId(attFile.getLong("org.id"));
        matchDetailVo.setAttFileId(attFile.getLong("id"));
        matchDetailVo.setAttFileBoId(attFile.getLong("boid"));
        matchDetailVo.setAttPersonId(attPersonId);
        matchDetailVo.setTaskId(taskVo.getTaskId());
        matchDetailVo.setSubTaskId(taskVo.getSubTaskId());
        matchDetailVo.setMatchStatusEnum(MatchStatusEnum.SUCCESS);
        return matchDetailVo;
    }

    /**
     * 初始化匹配异常明细VO
     *
     * @param taskVo   the task vo
     * @param attFile  the att file
     * @param localDate the local date
     * @return the ex log vo
     */
    private ExLogVo initExLogVo(MatchTaskVo taskVo, DynamicObject attFile, LocalDate localDate) {
        ExLogVo exLogVo = new ExLogVo();
        exLogVo.setMatchTaskId(taskVo.getTaskId());
        // The attFileId of the exception log is filled with the file bo id, not the version id.
        exLogVo.setAttFileId(attFile.getLong("boid"));
        exLogVo.setMatchDate(Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        exLogVo.setOrgId(attFile.getLong("org.id"));
        return exLogVo;
    }

    /**
     * Writes the exception logs, then reports completion to the dispatcher; success is false only
     * when the summary status equals "ERROR" ignoring case.
     */
    private static void saveTaskDetail(MatchTaskVo taskVo, boolean isStop) {
        LOG.info("cardmatch,个人详情:size={},异常日志明细:exLogSize={}", taskVo.getDetailList().size(), taskVo.getExLogList().size());
        CardMatchHelper.saveMatchExLogs(taskVo, isStop, taskVo.getExLogList());
        boolean isSuccess = !HRStringUtils.equalsIgnoreCase("ERROR",
                taskVo.getSummary().getStatus());
        CardMatchHelper.callBackDispatchTask(taskVo, taskVo.getSummary(), isSuccess, isStop);
    }

    /**
     * Copies the version's attributes into a per-day MatchVo; the week is the ISO day number, 1
     * for Monday through 7 for Sunday.
     */
    private static MatchVo initMatchVo(Long attPersonId, LocalDate localDate, DynamicObject item) {
        String attendStatus = item.getString("atttag.attendstatus");
        MatchVo matchVo = new MatchVo();
        matchVo.setAttPersonId(attPersonId);
        matchVo.setMatchDate(Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        matchVo.setLocalDate(localDate);
        matchVo.setWeek(String.valueOf(localDate.getDayOfWeek().getValue()));
        matchVo.setAttFileBoId(item.getLong("boid"));
        matchVo.setAttFileId(item.getLong("id"));
        matchVo.setAttStatus(attendStatus);
        matchVo.setOrgId(item.getLong("org.id"));
        matchVo.setFrozenStartDate(item.getDate("wtteinfo.frozenstartdate"));
        matchVo.setFrozenEndDate(item.getDate("wtteinfo.frozenenddate"));
        return matchVo;
    }

    /**
     * 单人单天匹配条件校验
     */
    private static boolean isLegalSingleMatch(MatchVo matchVo, ExLogVo exLogVo, MatchDetailVo detailVo,
                                              MatchTaskVo taskVo, TaskSummaryVo summaryVo) {
        // 当人员打卡方式为免打卡 不执行匹配,记录为不执行匹配
        if (!StringUtils.isEmpty(matchVo.getAttMode()) && AttModeEnum.NO_CARD.getCode().equals(matchVo.getAttMode())) {
            // Checks run in a fixed order (no-card mode, missing mode, missing time zone, frozen
            // day, missing shift, missing rule version) and the first failing one decides the log
            // text and the status; no-card is the only day-level check that yields NOT_ACCOUNT
            // instead of FAIL.
            String desc = ResManager.loadKDString("人员考勤方式为免打卡",
                    "CardMatchServiceImpl_0", "wtc-wtpm-business");
            exLogVo.setDesc(matchVo.getLocalDate().toString() + desc);
            taskVo.getExLogList().add(exLogVo);

            summaryVo.getNoRunAttFileBoIds().add(matchVo.getAttFileBoId());
            summaryVo.getNoRunAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
            return false;
        }

        //未设置考勤方式不执行
        if (StringUtils.isEmpty(matchVo.getAttMode())) {
            String desc = ResManager.loadKDString("人员考勤方式未设置",
                    "CardMatchServiceImpl_4", "wtc-wtpm-business");
            exLogVo.setDesc(matchVo.getLocalDate().toString() + desc);
            taskVo.getExLogList().add(exLogVo);
            summaryVo.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summaryVo.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        }

        //未设置考勤档案时区不执行
        if (null == matchVo.getTimeZoneId()) {
            // Without a time zone the day's local must points cannot be converted to UTC, so the
            // day fails.
            String desc = ResManager.loadKDString("考勤档案未设置时区",
                    "CardMatchServiceImpl_1", "wtc-wtpm-business");
            exLogVo.setDesc(matchVo.getLocalDate().toString() + desc);
            taskVo.getExLogList().add(exLogVo);
            summaryVo.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summaryVo.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        }

        //冻结日期不执行
        if (isFrozenDate(matchVo)) {
            String desc = ResManager.loadKDString("人员考勤周期已冻结",
                    "CardMatchServiceImpl_2", "wtc-wtpm-business");
            exLogVo.setDesc(matchVo.getLocalDate().toString() + desc);
            taskVo.getExLogList().add(exLogVo);
            summaryVo.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summaryVo.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);

            //不执行是针对某一天，计算是针对冻结期间，取交集
            CardMatchHelper.retainFrozenDate(matchVo, taskVo);
            return false;
        }

        // 未排班不执行
        Optional<Shift> shiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(),
                matchVo.getMatchDate());
        // The shift is taken from the duty shift history for this file bo id and match date.
        if (!shiftOptional.isPresent()) {
            String desc = ResManager.loadKDString("人员未排班",
                    "CardMatchServiceImpl_3", "wtc-wtpm-business");
            exLogVo.setDesc(matchVo.getLocalDate().toString() + desc);
            taskVo.getExLogList().add(exLogVo);
            summaryVo.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summaryVo.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        } else {
            Shift shift = shiftOptional.get();
            matchVo.setShift(shift);

            // 获取日期类型
            Optional<DutyShift> dutyShift = taskVo.getDutyShift().getDutyShift(matchVo.getAttFileBoId(),
                    matchVo.getMatchDate());
            // The date type is optional; when no duty shift is found the date type id stays unset
            // on the MatchVo and on the cards built from it.
            dutyShift.ifPresent(o -> {
                matchVo.setDateTypeId(o.getDateTypeModel().getId());
            });

            // 设置取卡规则,前一天规则,后一天规则
            long takeCardRuleId = shift.getTakeCardRule().getId();
            // Picks the rule version valid on the match date from the versions of the shift's
            // rule; no version for that date fails the day with the shift/rule mismatch text.
            List<DynamicObject> takeCardRuleList = taskVo.getRuleMap().get(takeCardRuleId);
            DynamicObject takeCardRuleDy = SignCardCommonService.getDyDate(takeCardRuleList, matchVo.getMatchDate(), true);
            if (null == takeCardRuleDy) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("cardmatch,单人[{}]单天[{}]不存在取卡规则", matchVo.getAttPersonId(), matchVo.getLocalDate());
                }
                String desc = ResManager.loadKDString("人员班次与取卡规则不一致",
                        "CardMatchServiceImpl_7", "wtc-wtpm-business");
                exLogVo.setDesc(matchVo.getLocalDate().toString() + desc);
                taskVo.getExLogList().add(exLogVo);
                summaryVo.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
                summaryVo.getFailAttPersonIds().add(matchVo.getAttPersonId());
                detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
                return false;
            }
            // Only after a rule version is found does the day get its rule and its neighbouring
            // shifts and rules; the matchers read all of these.
            setMatchVoProperties(takeCardRuleDy, matchVo, taskVo);
            return true;
        }
    }

    /**
     * Fills the MatchVo with today's rule and, when present, yesterday's and tomorrow's shift and
     * rule. A missing neighbour leaves preShift, nextShift or the matching rule null, and each
     * range builder checks for that before using it.
     */
    private static void setMatchVoProperties(DynamicObject takeCardRuleDy, MatchVo matchVo, MatchTaskVo taskVo) {
        TakeCardRule takeCardRule = setTakeCardRuleProperties(takeCardRuleDy, matchVo);
        matchVo.setTakeCardRule(takeCardRule);

        // 前一天班次
        Date preDate = WTCDateUtils.getBeforeDate(matchVo.getMatchDate());
        Optional<Shift> preShortShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(),
                preDate);
        // Yesterday's shift is stored even if no rule version is valid on that date; then
        // preTakeCardRule stays null while preShift is set.
        if (preShortShiftOptional.isPresent()) {
            Shift preShift = preShortShiftOptional.get();
            matchVo.setPreShift(preShift);
            long preTakeCardRuleId = preShift.getTakeCardRule().getId();
            List<DynamicObject> preTakeCardRuleList = taskVo.getRuleMap().get(preTakeCardRuleId);
            DynamicObject preTakeCardRuleDy = SignCardCommonService.getDyDate(preTakeCardRuleList, preDate, true);
            if (null != preTakeCardRuleDy) {
                TakeCardRule preRule = setTakeCardRuleProperties(preTakeCardRuleDy, matchVo);
                matchVo.setPreTakeCardRule(preRule);
            }
        }

        // 后一天班次
        Date nextDate = WTCDateUtils.getNextDate(matchVo.getMatchDate());
        Optional<Shift> nextShortShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(),
                nextDate);
        // Same as for yesterday: nextShift can be set while nextTakeCardRule stays null when
        // tomorrow's rule has no version for that date.
        if (nextShortShiftOptional.isPresent()) {
            Shift nextShift = nextShortShiftOptional.get();
            matchVo.setNextShift(nextShift);
            long nextTakeCardRuleId = nextShift.getTakeCardRule().getId();
            List<DynamicObject> nextTakeCardRuleList = taskVo.getRuleMap().get(nextTakeCardRuleId);
            DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(nextTakeCardRuleList, nextDate, true);
            if (null != nextTakeCardRuleDy) {
                TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);
                matchVo.setNextTakeCardRule(nextRule);
            }
        }
    }

    /**
     * Builds a TakeCardRule from one dated rule version: flags, the rest-day range bounds in
     * seconds with their reference days, and one TimeSeq per entry row in collection order.
     */
    private static TakeCardRule setTakeCardRuleProperties(DynamicObject takeCardRuleDy, MatchVo matchVo) {
        TakeCardRule takeCardRuleVo = new TakeCardRule();
        takeCardRuleVo.setId(takeCardRuleDy.getLong("boid"));
        // A rule without a take-card configuration gets config id 0; reading takecardconfig.id is
        // only attempted when the reference is present.
        takeCardRuleVo.setConfigId(null != takeCardRuleDy.get("takecardconfig") ? takeCardRuleDy.getLong(
                "takecardconfig.id") : 0L);

        takeCardRuleVo.setOffShift(takeCardRuleDy.getBoolean("isoff"));
        takeCardRuleVo.setOffShiftTaskCardMode(takeCardRuleDy.getString("offmode"));
        takeCardRuleVo.setContinueCard(takeCardRuleDy.getBoolean("iscontinuecard"));
        takeCardRuleVo.setOvertimeTakeCardMode(takeCardRuleDy.getBoolean("isotapplytakecard"));
        takeCardRuleVo.setCardShare(takeCardRuleDy.getBoolean("iscardshare"));

        // Rest-day range inputs for genOffRangeVo: start and end offsets in seconds plus whether
        // each refers to the previous, current or next day.
        takeCardRuleVo.setOffRefDayStart(takeCardRuleDy.getString("offrefdaystart"));
        takeCardRuleVo.setOffShiftStart(takeCardRuleDy.getInt("takecardstarttime"));
        takeCardRuleVo.setOffRefDayEnd(takeCardRuleDy.getString("offrefdayend"));
        takeCardRuleVo.setOffShiftEnd(takeCardRuleDy.getInt("takecardendtime"));
        takeCardRuleVo.setVaApplyTakeCard(takeCardRuleDy.getBoolean("isvaapplytakecard"));
        takeCardRuleVo.setIntersectionRule(takeCardRuleDy.getBoolean("intersectionrule"));

        //取卡时间序
        DynamicObjectCollection takeCardRuleEntry = takeCardRuleDy.getDynamicObjectCollection("wtbd_tcardruleentry");
        List<TimeSeq> timeSeqModelList = new ArrayList<>(takeCardRuleEntry.size());
        // One row per time sequence: before and after scopes in minutes around its start and end
        // must points, and the pick rule and equal-distance rule for each point.
        for (DynamicObject entry : takeCardRuleEntry) {
            TimeSeq timeSeqModel = new TimeSeq();
            timeSeqModel.setTimeSeq(entry.getInt("timeseq"));
            timeSeqModel.setStartBeforeScope(entry.getInt("sbeforescope"));
            timeSeqModel.setStartAfterScope(entry.getInt("safterscope"));
            timeSeqModel.setStartTakeCardRule(entry.getString("stakecardrule"));
            timeSeqModel.setStartTakeCardSameLen(entry.getString("stakecardsamelen"));
            timeSeqModel.setEndBeforeScope(entry.getInt("ebeforescope"));
            timeSeqModel.setEndAfterScope(entry.getInt("eafterscope"));
            timeSeqModel.setEndTakeCardRule(entry.getString("etakecardrule"));
            timeSeqModel.setEndTakeCardSameLen(entry.getString("etakecardsamelen"));
            timeSeqModelList.add(timeSeqModel);
        }
        takeCardRuleVo.setTimeSeqList(timeSeqModelList);

        return takeCardRuleVo;
    }


	/**
	 * 校验人员考勤方式、考勤状态及档案使用状态，不合法时记录异常并返回false
	 */
	private static boolean isLegalMatch(DynamicObject attFileDy, MatchVo matchVo, ExLogVo exLog, TaskSummaryVo summary, MatchDetailVo detailVo, MatchTaskVo taskVo,
	                                    List<LocalDate> actualDateList) {

		// Called only from inside the loop over this date list, so it holds at least one date; its
		// first and last dates form the logged range.
		String start = actualDateList.get(0).toString();
		String end = actualDateList.get(actualDateList.size() - 1).toString();
		// The mode schedule is missing for the whole file bo id, unlike the per-day empty mode
		// checked in isLegalSingleMatch.
		if (null == taskVo.getAttModeMap().get(matchVo.getAttFileBoId())) {//人员考勤方式
			String msg = ResManager.loadKDString("人员考勤方式未设置", "CardMatchServiceImpl_4", "wtc-wtpm-business", new Object[0]);
			exLog.setDesc(start + "~" + end + msg);
			taskVo.getExLogList().add(exLog);
			summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
			return false;
		}

		// Any attend status other than normal counts as stopped attendance and marks the version
		// as not run, not failed.
		if (!AttStatusEnum.ATT_NORMAL.getCode().equals(matchVo.getAttStatus())) {//人员是否停止考勤
			String msg = ResManager.loadKDString("人员停止考勤", "CardMatchServiceImpl_5", "wtc-wtpm-business", new Object[0]);
			exLog.setDesc(start + "~" + end + msg);
			taskVo.getExLogList().add(exLog);
			summary.getNoRunAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getNoRunAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
			return false;
		}

		String usableStatus = attFileDy.getString("usablestatus");//人员档案使用状态
		// Usable status "-1" versions were loaded deliberately by the file query and are reported
		// here as not run with the discard tip.
		if (HRStringUtils.equalsIgnoreCase("-1", usableStatus)) {
			exLog.setDesc(CardMatchKDString.attFileUseDiscardTips());
			taskVo.getExLogList().add(exLog);
			summary.getNoRunAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getNoRunAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
			return false;
		}
		return true;
	}

	/**
	 * 单个人员考勤匹配逻辑
	 */
	private static void processSingleMatch(MatchTaskVo taskVo, MatchVo matchVo, ExLogVo exLog, MatchDetailVo detailVo, TaskSummaryVo summary) {
		// processOffShift always returns true, so only the must-point path can add the file and
		// person to the fail sets here.
		try {
			boolean okOrFail;
			//本次排班
			boolean isOff = matchVo.getShift().isOff();
			// Unplanned rest days are matched by the rest-day range; working shifts and scheduled
			// rest shifts go through must-point matching.
			if (isOff && matchVo.getShift().getOffNonPlan()) {//休息班次非必须刷卡
				okOrFail = processOffShift(taskVo, matchVo);
			} else {//非休息班次或休息已排必须刷卡
				okOrFail = processNotOffShift(taskVo, matchVo, exLog, detailVo, summary);
			}
			if (!okOrFail) {
				summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
				summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
			}
		} catch (Exception e) {
			// Any exception fails the day, adds the detail row again and is rethrown as
			// KDBizException, which singleAttMatch catches, ending matching for that person.
			exLog.setDesc(ResManager.loadKDString("系统原因中断，网络异常", "CardMatchServiceImpl_6", "wtc-wtpm-business", new Object[0]));
			taskVo.getExLogList().add(exLog);
			summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
			taskVo.getDetailList().add(detailVo);
			throw new KDBizException(e, new ErrorCode("", e.getMessage()), new Object[0]);
		}
	}

	/**
	 * 匹配休息班次逐条记录
	 */
	private static boolean processOffShift(MatchTaskVo taskVo, MatchVo matchVo) {
		//今日休息取卡范围
		OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.CURRENT_DAY.refDay, matchVo, taskVo);

		//休息班次与明日最早上班必须刷卡点的休息取卡范围结束时间取小值
		Date nextDate = WTCDateUtils.getCustomDate(matchVo.getMatchDate(), 1);
		// Tomorrow's shift is read to cap today's rest range at tomorrow's earliest must point.
		Optional<Shift> nextShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(), nextDate);
		// Only a next day that is not an unplanned rest can cap the range, because only such a day
		// has must points.
		if (nextShiftOptional.isPresent() && !nextShiftOptional.get().getOffNonPlan()) {//明日有班次且必须刷卡
			Shift nextShift = nextShiftOptional.get();
			long ruleBoId = nextShift.getTakeCardRule().getId();
			List<DynamicObject> ruleList = taskVo.getRuleMap().get(ruleBoId);
			DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(ruleList, nextDate, true);
			if (null != nextTakeCardRuleDy) {
				TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);
				// Must points of tomorrow's shift under tomorrow's rule version; index 0 is the
				// earliest.
				List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(nextShift.getShiftDetailList(), nextRule.getTimeSeqList(),
						WTCDateUtils.toLocalDate(nextDate));//明日必须刷卡点

				if (HRCollUtil.isNotEmpty(shiftMustSignList)) {
					MustSignInfoVo infoVo = shiftMustSignList.get(0);//最早必须刷卡
					TimeZoneVo timeZoneVo = getTimeDiff(taskVo, WTCDateUtils.toLocalDate(nextDate), matchVo);//时区差
					if (null != infoVo && null != timeZoneVo) {
						// The local must point is converted to UTC with tomorrow's time
						// difference: 09:00 local at +8 becomes 01:00 UTC. If that is before the
						// range end, the range ends there so today's rest punches do not take
						// tomorrow's clock-in.
						infoVo.setAbsoluteSignUtc(infoVo.getAbsoluteSign().minusHours(timeZoneVo.getTimeDiff()));
						if (infoVo.getAbsoluteSignUtc().isBefore(offRangeVo.getRangeEnd())) {
							offRangeVo.setRangeEnd(infoVo.getAbsoluteSignUtc());
						}
					}
				}
			}
		}

		//最晚下班必须刷卡点、最早上班必须刷卡点封装
		ShiftVo shiftVo = generateOffShiftVo(taskVo, matchVo, offRangeVo);

		//最晚下班必须刷卡点晚于取卡范围开始时间，则取卡范围开始时间取必须刷卡点时间
		if (null != shiftVo.getPreMustSignLast() && shiftVo.getPreMustSignLast().isAfter(offRangeVo.getRangeStart())) {
			offRangeVo.setRangeStart(shiftVo.getPreMustSignLast());
			shiftVo.setMustSignFirst(shiftVo.getPreMustSignLast());
		}
		//最早上班必须刷卡点早于取卡范围结束时间，则取卡范围结束时间取必须刷卡点时间
		if (null != shiftVo.getNextMustSignFirst() && shiftVo.getNextMustSignFirst().isBefore(offRangeVo.getRangeEnd())) {
			offRangeVo.setRangeEnd(shiftVo.getNextMustSignFirst());
			shiftVo.setMustSignLast(shiftVo.getNextMustSignFirst());
		}

		//打卡记录保证打卡时间处于取卡范围内
		List<SignCard> signCardList = Objects.nonNull(matchVo.getAllSignCards()) ? matchVo.getAllSignCards().stream()
				.filter(signCard -> Objects.nonNull(signCard.getSignPointUtc()) && signCard.getSignPointUtc().compareTo(offRangeVo.getRangeStart()) >= 0
						&& signCard.getSignPointUtc().compareTo(offRangeVo.getRangeEnd()) <= 0).collect(Collectors.toList()) : null;

		// Once-card mode on a rest day saves one punch found in the range, flagged as off-shift,
		// and needs no entries.
		if (AttModeEnum.ONES_CARD.getCode().equals(matchVo.getAttMode())) {
			SignCard signCard = CardMatchHelper.getOffShiftOnceSignCard(matchVo, offRangeVo.getRangeStart(), offRangeVo.getRangeEnd(), shiftVo, signCardList);
			CardMatchHelper.saveOnceCard(taskVo, true, signCard, matchVo);
			return true;
		}
		// Multi-card mode on a rest day always yields a two-entry card: the first and the last
		// punch in the range.
		if (AttModeEnum.MANY_CARD.getCode().equals(matchVo.getAttMode())) {
			MultiCard multiCard = CardMatchHelper.initOffMultiCard(matchVo);//生成MultiCard
			List<MultiCardEntry> entryList = setMultiCardEntryForOffShift(taskVo, matchVo, signCardList, shiftVo, offRangeVo);
			multiCard.setEntryList(entryList);
			taskVo.getMultiCardSet().add(multiCard);
			return true;
		}
		// Other modes save nothing for a rest day but still count as success.
		return true;
	}

	/**
	 * 设置休息班次多次打卡记录
	 */
	private static List<MultiCardEntry> setMultiCardEntryForOffShift(MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList, ShiftVo shiftVo,
	                                                                 OffRangeVo offRangeVo) {
		// Exactly two entries are built: index 0 for the first punch and index 1 for the last
		// punch of the rest day.
		List<MultiCardEntry> entryList = new ArrayList<>(2);
		// Carries the first entry's UTC time into the second iteration so the last punch is
		// searched only after it.
		LocalDateTime firstDateTime = null;
		for (int index = 0; index <= 1; index++) {
			MultiCardEntry multiEntry = new MultiCardEntry();
			multiEntry.setAttPersonId(matchVo.getAttPersonId());
			multiEntry.setMatchDate(matchVo.getLocalDate());

			boolean first = index == 0;

			// (系统原因|手动首次/末次刷卡)代码块
			{
				// Manual tags are applied first; the carried-over on-card step returns at once
				// when a tag has already filled the entry.
				fillMultiEntryForPointTag(taskVo, matchVo, multiEntry, first, shiftVo);

				fillMultiEntryForIntersectionOffShift(taskVo, matchVo, multiEntry, first, shiftVo);
			}

			// A tag or carried-over card sets the entry's UTC point, which then serves as the
			// lower bound for the second iteration.
			if (null != multiEntry.getMultiPointUtc()) {//手动/系统
				firstDateTime = multiEntry.getMultiPointUtc();
			} else {
				SignCard signCard = getOffShiftSignCard(matchVo, first, signCardList, firstDateTime, shiftVo, offRangeVo, taskVo);
				if (first && null != signCard) {
					firstDateTime = signCard.getSignPointUtc();
				}
				if (first && null == signCard) {
					// Without a first punch the lower bound for the last punch falls back to the
					// previous shift's last sign point from the helper.
					firstDateTime = CardMatchHelper.getPreShiftLastSignPoint(shiftVo);
				}
				if (null != signCard) {
					fillMultiEntryForSignCard(signCard, multiEntry, matchVo, taskVo, first);
				}
			}
			entryList.add(multiEntry);
		}

		// 设置上下班打卡时间
		Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
		// The day's first and last UTC points (null when unmatched) are recorded per person;
		// processPreShift and processNextShift of neighbouring days read them as actual sign
		// points.
		if (null == workStartMap) {
			workStartMap = new HashMap<>(16);
		}
		workStartMap.put(matchVo.getLocalDate(), entryList.get(0).getMultiPointUtc());
		taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);

		Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
		if (null == workEndMap) {
			workEndMap = new HashMap<>(16);
		}
		workEndMap.put(matchVo.getLocalDate(), entryList.get(entryList.size() - 1).getMultiPointUtc());
		taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);

		return entryList;
	}

	/**
	 * 首次打卡：取当日已记录的上班打卡，且不早于昨日最晚下班必须刷卡点
	 */
	private static void fillMultiEntryForIntersectionOffShift(MatchTaskVo taskVo, MatchVo matchVo, MultiCardEntry multiEntry, boolean first, ShiftVo shiftVo) {
		// An entry already filled by a manual tag is left alone.
		if (null != multiEntry.getEffectivePoint()) {
			return;
		}

		// Only the first entry takes a carried-over on-card; those are written into onSignMap
		// while the previous day splits shared punches between its off card and this day's on
		// card.
		if (first) {
			Map<LocalDate, SignCard> onSignCard = taskVo.getOnSignMap().get(matchVo.getAttPersonId());
			if (null == onSignCard || null == onSignCard.get(matchVo.getLocalDate())) {
				return;
			}
			SignCard signCard = onSignCard.get(matchVo.getLocalDate());
			// The carried card is accepted when there is no previous must point or it is not
			// earlier than that point.
			if (null == shiftVo.getPreMustSignLast() || !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast())) {
				fillMultiCard(signCard, multiEntry, matchVo);
			}
		}
	}

	/**
	 * Copies one punch into a rest-day entry, computes its point tag from the UTC time, the day
	 * and the time difference, and records it as the day's work start or end.
	 */
	private static void fillMultiEntryForSignCard(SignCard signCard, MultiCardEntry entry, MatchVo matchVo, MatchTaskVo taskVo, boolean first) {
		entry.setEffectivePoint(signCard.getSignPoint());
		entry.setMultiPointUtc(signCard.getSignPointUtc());
		entry.setTimeZoneId(signCard.getTimeZoneId());
		entry.setSourceId(signCard.getSource());
		entry.setDeviceId(signCard.getDeviceId());
		entry.setAccessTag(signCard.getAccessTag());
		entry.setPresetBiz1(signCard.getPresetBiz1());
		entry.setPresetBiz2(signCard.getPresetBiz2());

		String pointTag = CardMatchHelper.getPointTag(signCard.getSignPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff());
		entry.setPointTag(pointTag);

		if (signCard.getId() != null) {
			entry.setSignCardId(signCard.getId());
		}

		entry.setApplyReasonId(signCard.getApplyReasonId());

		// The first entry updates the work start map, the second the work end map;
		// setMultiCardEntryForOffShift rewrites both after its loop.
		if (first) {
			Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
			if (null == workStartMap) {
				workStartMap = new HashMap<>(16);
			}
			workStartMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
			taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);

		} else {
			Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
			if (null == workEndMap) {
				workEndMap = new HashMap<>(16);
			}
			workEndMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
			taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);
		}
	}

	/**
	 * Applies today's manual "start" tag only to the first entry and the "end" tag only to the
	 * last, each subject to the neighbouring shift bounds.
	 */
	private static void fillMultiEntryForPointTag(MatchTaskVo taskVo, MatchVo matchVo, MultiCardEntry multiEntry, boolean first, ShiftVo shiftVo) {
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {//打卡点记录
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate());
			if (null != map) {
				// Card sharing counts as off when the day has no take-card rule.
				boolean shiftShare = null != matchVo.getTakeCardRule() ? matchVo.getTakeCardRule().isCardShare() : false;
				//首次打卡
				PointTagLog start = map.get("start");
				if (null != start && first) {
					fillMultiCardManualStart(multiEntry, shiftVo, start, shiftShare);
				}
				//末次打卡
				PointTagLog end = map.get("end");
				if (null != end && !first) {
					fillMultiCardManualEnd(multiEntry, shiftVo, end, shiftShare);
				}
			}
		}
	}

	/**
	 * Returns null for an empty list. The first punch is taken from the intersection split when it
	 * applies, otherwise the first punch in the rest range; the last punch likewise, falling back
	 * to the last punch after firstDateTime.
	 */
	private static SignCard getOffShiftSignCard(MatchVo matchVo, boolean first, List<SignCard> signCardList, LocalDateTime firstDateTime, ShiftVo shiftVo, OffRangeVo offRangeVo, MatchTaskVo taskVo) {
		SignCard signCard;
		if (CollectionUtils.isEmpty(signCardList)) {
			return null;
		} else {
			if (first) {
				//优先取交叉班次的打卡记录
				signCard = getOffSignCardByIntersection(signCardList, matchVo, taskVo, 0, firstDateTime, shiftVo);
				if (null == signCard) {
					// 按休息取卡范围取首次打卡
					signCard = CardMatchHelper.getOffShiftFirstSignCard(offRangeVo, shiftVo, matchVo, signCardList);
				}
			} else {//最后一次刷卡时间
				//优先取交叉班次的打卡记录
				signCard = getOffSignCardByIntersection(signCardList, matchVo, taskVo, 1, firstDateTime, shiftVo);
				if (null == signCard) {
					// 按休息取卡范围取末次打卡
					signCard = CardMatchHelper.getOffShiftLastSignCard(offRangeVo, shiftVo, matchVo, signCardList, firstDateTime);
				}
			}
			return signCard;
		}
	}

	/**
	 * Builds the UTC take-card range of a rest day for today, yesterday or tomorrow, using that
	 * day's rule, shift and time difference. Offsets are seconds from that day's midnight,
	 * adjusted for previous-day start and next-day end, then optionally replaced by a plugin. The
	 * matching rule for the requested day must be present.
	 */
	private static OffRangeVo genOffRangeVo(String refDay, MatchVo matchVo, MatchTaskVo taskVo) {
		TakeCardRule takeCardRule = matchVo.getTakeCardRule();
		LocalDate localDate = matchVo.getLocalDate();
		Shift shift = matchVo.getShift();
		int timeDiff = matchVo.getTimeDiff();
		// 昨日取卡规则
		if (HRStringUtils.equals(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, refDay)) {
			takeCardRule = matchVo.getPreTakeCardRule();
			localDate = matchVo.getLocalDate().minusDays(1L);
			shift = matchVo.getPreShift();
			timeDiff = matchVo.getPreTimeDiff();
		}
		// 明日取卡规则
		else if (HRStringUtils.equals(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, refDay)) {
			takeCardRule = matchVo.getNextTakeCardRule();
			localDate = matchVo.getLocalDate().plusDays(1L);
			shift = matchVo.getNextShift();
			timeDiff = matchVo.getNextTimeDiff();
		}
		// 今日取卡规则:默认规则就是当天的规则
		int start = takeCardRule.getOffShiftStart();
		int end = takeCardRule.getOffShiftEnd();
		// 休息开始记录参考昨日
		if (HRStringUtils.equals(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, takeCardRule.getOffRefDayStart())) {
			// With D the value of TAKE_CARD_END_TIME_DEFAULT, a start of s seconds on the previous
			// day becomes s minus D, a negative offset from this day's midnight.
			start = -(CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT.intValue() - start);
		}
		// 休息结束记录参考明日
		if (HRStringUtils.equals(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, takeCardRule.getOffRefDayEnd())) {
			// With D as above, an end of e seconds on the next day becomes D plus e, an offset
			// beyond this day's end.
			end = CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT.intValue() + end;
		}
		// The event carries the computed offsets; a replacing plugin can change them, and the
		// values are read back from the event whether or not a plugin ran.
		OffShiftTakeCardRangeEvent param = new OffShiftTakeCardRangeEvent(matchVo.getAttPersonId(), localDate, matchVo.getAttFileBoId(), shift.getId(), start, end);
		// 通过扩展点重载
		if (taskVo.getOffShiftExtWTCPluginProxy() != null) {
			taskVo.getOffShiftExtWTCPluginProxy().invokeReplace(hrPlugin -> ((CardMatchOffShiftExtPlugin) hrPlugin).onGetOffShiftTakeCardRange(param));
		}
		start = param.getRangeStartSecords();
		end = param.getRangeEndSecords();

		if (LOG.isInfoEnabled()) {
			LOG.info("cardmatch,off shift rangeStart：{},rangeEnd：{}", start, end);
		}
		// Offset 3600 with a time difference of 8 gives 01:00 local on the day, which is 17:00 UTC
		// on the day before.
		LocalDateTime startDateTime = localDate.atStartOfDay().plusSeconds(start);
		LocalDateTime startUtc = startDateTime.minusHours(timeDiff);

		LocalDateTime endDateTime = localDate.atStartOfDay().plusSeconds(end);
		LocalDateTime endUtc = endDateTime.minusHours(timeDiff);

		//取卡范围为UTC时间
		OffRangeVo offRangeVo = new OffRangeVo();
		offRangeVo.setRangeStart(startUtc);
		offRangeVo.setRangeEnd(endUtc);

		return offRangeVo;
	}


    /**
     * Must-point matching for a working or scheduled rest day: builds the day's must points in
     * UTC, widens them by leave bills, computes neighbour bounds in a ShiftVo, narrows punches to
     * a search window and hands them to the multi- or once-card matcher.
     */
    private static boolean processNotOffShift(MatchTaskVo taskVo, MatchVo matchVo, ExLogVo exLog, MatchDetailVo detailVo, TaskSummaryVo summary) {
        String msg = ResManager.loadKDString("人员班次与取卡规则不一致", "CardMatchServiceImpl_7", "wtc-wtpm-business", new Object[0]);
        // 取卡规则
        if (null == matchVo.getShift().getTakeCardRule()) {
            LOG.debug("cardmatch,单人[{}]单天[{}]不存在取卡规则", matchVo.getAttPersonId(), matchVo.getLocalDate());
            exLog.setDesc(matchVo.getLocalDate().toString()+ msg);
            taskVo.getExLogList().add(exLog);
            summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        }
        List<TimeSeq> timeSeqList = matchVo.getTakeCardRule().getTimeSeqList();
        // 班次中某个时间段必须刷卡的时间
        List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(matchVo.getShift().getShiftDetailList(), timeSeqList, matchVo.getLocalDate());
        // A shift whose details yield no must point under the rule's time sequences fails with the
        // same mismatch text.
        if (CollectionUtils.isEmpty(shiftMustSignList)) {
            exLog.setDesc(matchVo.getLocalDate().toString()+ msg);
            taskVo.getExLogList().add(exLog);
            summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        }
        // UTC times and the time zone must be set before processTakeRangeForVaBill,
        // generateShiftVo and the range builders read absoluteSignUtc.
        for (MustSignInfoVo info:shiftMustSignList){
            info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(matchVo.getTimeDiff()));
            info.setTimeDiff(matchVo.getTimeDiff());
            info.setTimeZoneId(matchVo.getTimeZoneId());
        }

        // 根据假勤单据扩展取卡范围
        processTakeRangeForVaBill(shiftMustSignList, matchVo, taskVo);
        // Stored for calculateMultiCard, initMultiCard and getNextEffectiveSignPoint, which read
        // the list from the MatchVo.
        matchVo.setShiftMustSignList(shiftMustSignList);

        // The ShiftVo is built before the search window because getSearchCardBeginPoint and
        // getSearchCardEndPoint read and may clear its overtime bounds.
        ShiftVo shiftVo = generateShiftVo(taskVo, shiftMustSignList, matchVo);
        LocalDateTime beginTime = getSearchCardBeginPoint(matchVo, timeSeqList, shiftVo, matchVo.getShift());
        LocalDateTime endTime = getSearchCardEndPoint(matchVo, timeSeqList, shiftVo, matchVo.getShift());
        // Candidate punches lie within the search window inclusive at both ends; a person without
        // punches gives null here.
        List<SignCard> signCardList = null != matchVo.getAllSignCards() ?
                matchVo.getAllSignCards().stream().filter(signCard -> null != signCard.getSignPointUtc() &&
                        signCard.getSignPointUtc().compareTo(beginTime) >= 0 && signCard.getSignPointUtc().compareTo(endTime) <= 0)
                        .collect(Collectors.toList()) : null;
        LOG.debug("cardmatch,beginTime[{}],endTime[{}],signcardsize={}", beginTime, endTime, null != signCardList?signCardList.size():0);

        // Only multi-card and once-card modes produce results; any other mode still returns true.
        if (AttModeEnum.MANY_CARD.getCode().equals(matchVo.getAttMode())) {
            processMultiCard(taskVo, matchVo, signCardList, shiftVo);
        } else if (AttModeEnum.ONES_CARD.getCode().equals(matchVo.getAttMode()) ) {
            processOnceCard(taskVo, matchVo, signCardList, shiftVo);
        }

        return true;
    }

    /**
     * 根据假勤单据向外扩展应刷卡点的取卡范围
     * @param shiftMustSignList
     * @param matchVo
     * @param taskVo
     */
    private static void processTakeRangeForVaBill(List<MustSignInfoVo> shiftMustSignList, MatchVo matchVo, MatchTaskVo taskVo) {
        // Runs only when the rule enables take-card extension for leave bills.
        if (!matchVo.getTakeCardRule().isVaApplyTakeCard()){
            return;
        }

        // Expects the list to alternate on and off points starting with an on point: each on point
        // is paired with the next entry and each off point with the previous one.
        for (MustSignInfoVo mustSign : shiftMustSignList) {
            // indexOf returns the first element equal to the current one, giving its position in
            // the list.
            int index = shiftMustSignList.indexOf(mustSign);
            if (mustSign.getSignOn()) {
                MustSignInfoVo nextSignOff = shiftMustSignList.get(index + 1);
                LocalDateTime signOffPoint = nextSignOff.getAbsoluteSign();
                genVaBillSignOnAfterRange(matchVo, mustSign, signOffPoint, taskVo);
            } else {
                MustSignInfoVo preSignOn = shiftMustSignList.get(index - 1);
                LocalDateTime signOnPoint = preSignOn.getAbsoluteSign();
                genVaBillSignOffBeforeRange(matchVo, mustSign, signOnPoint, taskVo);
            }
        }
    }

    /**
     * Extends the after-scope of a sign-on point to the latest end of any leave that covers the on
     * point and ends before the paired sign-off. On 09:00, leave 09:00 to 11:00, off 18:00: the
     * scope grows by 120 minutes.
     */
    private static void genVaBillSignOnAfterRange(MatchVo matchVo, MustSignInfoVo mustSign, LocalDateTime signOffPoint, MatchTaskVo taskVo) {
        List<VaBillWithTimeVo> vaBills = taskVo.getVaBillMap().get(matchVo.getAttFileBoId());
        if (HRCollUtil.isEmpty(vaBills)) {
            return;
        }
        List<Date> endTimeList = new ArrayList<>(vaBills.size());

        Date mustSignOnTime = WTCDateUtils.toDate(mustSign.getAbsoluteSign());
        Date mustSignOffTime = WTCDateUtils.toDate(signOffPoint);
        for (VaBillWithTimeVo vo : vaBills) {
            List<VaBillEntryEntityValidVo> entryList = vo.getEntryEntities();
            if (HRCollUtil.isEmpty(entryList)) {
                continue;
            }
            // 收集上下班应刷卡点之间的单据结束时间
            getSignOnVaTime(entryList, mustSignOffTime, endTimeList, mustSignOnTime);
        }

        if (HRCollUtil.isEmpty(endTimeList)){
            return;
        }
        // 取单据结束时间的最大值
        Comparator<Date> comparator = Date::compareTo;
        endTimeList.sort(comparator);
        Date lastVaBillTime = endTimeList.get(endTimeList.size() - 1);
        // 扩展上班卡的后取卡范围（分钟）
        long diffLong = lastVaBillTime.getTime() - mustSignOnTime.getTime();
        // Minutes are truncated: a difference of 90.5 minutes adds 90.
        int diffInt = (int) (diffLong / 60000L);
        mustSign.setsAfterScope( mustSign.getsAfterScope() + diffInt);
    }

    /**
     * Mirror of the sign-on case: extends the before-scope of a sign-off point back to the
     * earliest start of any leave starting after the paired sign-on and running to the off point.
     * Off 18:00, leave 16:00 to 18:00: the scope grows by 120 minutes.
     */
    private static void genVaBillSignOffBeforeRange(MatchVo matchVo, MustSignInfoVo mustSign, LocalDateTime signOnPoint, MatchTaskVo taskVo) {
        List<VaBillWithTimeVo> vaBills = taskVo.getVaBillMap().get(matchVo.getAttFileBoId());
        if (HRCollUtil.isEmpty(vaBills)) {
            return;
        }
        List<Date> startTimeList = new ArrayList<>(vaBills.size());

        Date mustSignOffTime = WTCDateUtils.toDate(mustSign.getAbsoluteSign());
        Date mustSignOnTime = WTCDateUtils.toDate(signOnPoint);

        for (VaBillWithTimeVo vo : vaBills) {
            List<VaBillEntryEntityValidVo> entryList = vo.getEntryEntities();
            if (HRCollUtil.isEmpty(entryList)) {
                continue;
            }
            // 收集上下班应刷卡点之间的单据开始时间
            getSignOffVaTime(entryList, mustSignOffTime, startTimeList, mustSignOnTime);
        }

        if (HRCollUtil.isEmpty(startTimeList)){
            return;
        }
        // 取单据开始时间的最小值
        Comparator<Date> comparator = Date::compareTo;
        startTimeList.sort(comparator);
        Date firstVaBillTime = startTimeList.get(0);
        // 扩展下班卡的前取卡范围（分钟）
        long diffLong = mustSignOffTime.getTime() - firstVaBillTime.getTime();
        int diffInt = (int) (diffLong / 60000L);
        mustSign.seteBeforeScope( mustSign.geteBeforeScope() + diffInt);
    }

    /**
     * Collects end times of leave intervals, cut to the minute, that cover the sign-on point and
     * end strictly before the sign-off point; unplanned rest entries and intervals without both
     * times are ignored.
     */
    private static void getSignOnVaTime(List<VaBillEntryEntityValidVo> entryList,
                                 Date mustSignOffTime, List<Date> endTimeList, Date mustSignOnTime) {
        for (VaBillEntryEntityValidVo subVo : entryList) {
            List<VaEntryValidTimeVo> subList = subVo.getVaEntryValidTimeVoList();
            if (HRCollUtil.isEmpty(subList)) {
                continue;
            }
            for (VaEntryValidTimeVo validTimeVo : subList) {
                if ( validTimeVo.getOffNonPlan() || null == validTimeVo.getStartDateTime() || null == validTimeVo.getEndDateTime()) {
                    continue;
                }
                // 去掉秒和毫秒
                Date vaStart = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getStartDateTime());
                Date vaEnd = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getEndDateTime());

                // Leave starting after the on point or ending before it does not cover it.
                if (vaStart.after(mustSignOnTime) || vaEnd.before(mustSignOnTime)) {
                    continue;
                }
                if (vaEnd.before(mustSignOffTime)) {
                    endTimeList.add(vaEnd);
                }
            }
        }
    }

    /**
     * Collects start times of leave intervals, cut to the minute, that start strictly after the
     * sign-on point and no later than the sign-off point and do not end before the sign-off point.
     */
    private static void getSignOffVaTime(List<VaBillEntryEntityValidVo> entryList,
                                 Date mustSignOffTime, List<Date> startTimeList, Date mustSignOnTime) {
        for (VaBillEntryEntityValidVo subVo : entryList) {
            List<VaEntryValidTimeVo> subList = subVo.getVaEntryValidTimeVoList();
            if (HRCollUtil.isEmpty(subList)) {
                continue;
            }
            for (VaEntryValidTimeVo validTimeVo : subList) {
                if ( validTimeVo.getOffNonPlan() || null == validTimeVo.getStartDateTime() || null == validTimeVo.getEndDateTime()) {
                    continue;
                }
                // 去掉秒和毫秒
                Date vaStart = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getStartDateTime());
                Date vaEnd = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getEndDateTime());

                // Leave must start after the on point and not after the off point.
                if (vaStart.after(mustSignOffTime) || !vaStart.after(mustSignOnTime)) {
                    continue;
                }
                if (vaEnd.before(mustSignOffTime)) {
                    continue;
                }

                startTimeList.add(vaStart);
            }
        }
    }


    /**
     * Order matters: entries are filled first, the card is added to the task set, then check cards
     * are built and skip punches already used by the filled entries.
     */
    private static void processMultiCard(MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList,
                                  ShiftVo shiftVo) {
        // 1..初始化多点考勤
        MultiCard multiCard = initMultiCard(matchVo);
        // 2. 多点考勤计算
        calculateMultiCard(taskVo, multiCard, matchVo, signCardList, shiftVo);
        taskVo.getMultiCardSet().add(multiCard);
        // 3.抽查考勤点
        processCheckCard(multiCard, taskVo, matchVo, signCardList);
    }


    /**
     * Fills each entry of the day's multi-card. Priority per entry: manual tag, carried-over
     * on-card, intersection split, then the must point's window and pick rule. Afterwards records
     * the day's first and last UTC points for neighbouring days.
     */
    private static void calculateMultiCard(MatchTaskVo taskVo, MultiCard multiCard, MatchVo matchVo,
                                    List<SignCard> signCardList, ShiftVo shiftVo) {
        List<MultiCardEntry> entryList = multiCard.getEntryList();

        // Computed once per day and used as an upper bound by getLegalSignCards for every entry.
        LocalDateTime nextEffectiveSignPoint = getNextEffectiveSignPoint(taskVo, matchVo, shiftVo);

        processManualPointTag(entryList, taskVo, matchVo, shiftVo);
        processMultiIntersection(entryList, taskVo, matchVo, shiftVo);

        for (MultiCardEntry entry : entryList) {
            // 已经填入了
            if (null != entry.getEffectivePoint()) {
                continue;
            }
            // Entries and must points share index order because initMultiCard builds one entry per
            // must point in list order.
            int index = entryList.indexOf(entry);
            List<MustSignInfoVo> mustSignInfoList = matchVo.getShiftMustSignList();
            MustSignInfoVo info = mustSignInfoList.get(index);

            // intersection
            SignCard signCard = getSignCardByIntersection(info, signCardList, matchVo, taskVo, entryList, entry, shiftVo);
            if (null != signCard) {
                fillMultiCard(signCard, entry, matchVo);
                continue;
            }

            // 1.签到起始时间
            LocalDateTime startDateTime = getSignRangeStart(index, mustSignInfoList, shiftVo);
            // 1.签到结束时间范围
            LocalDateTime endDateTime = getSignRangeEnd(index, mustSignInfoList, shiftVo);

            // 2. 剔除无效了的刷卡
            List<SignCard> legalSignCards = getLegalSignCards(taskVo, shiftVo, entry,
                    entryList, signCardList, matchVo, nextEffectiveSignPoint);
            // getLegalSignCards may fill the entry itself in the continuous-card cases and return
            // an empty list, so the loop moves on.
            if (CollectionUtils.isEmpty(legalSignCards)) {
                continue;
            }
            // 划分范围
            List<SignCard> signCards = legalSignCards.stream()
                    .filter(sign -> (startDateTime.isBefore(sign.getSignPointUtc()) && endDateTime.isAfter(sign.getSignPointUtc()))
                            ||startDateTime.equals(sign.getSignPointUtc())||endDateTime.equals(sign.getSignPointUtc()))
                    .collect(Collectors.toList());
            // The window is inclusive at both ends: a punch exactly on the start or end time is
            // kept.
            LOG.info("cardmatch,startDateTime[{}],endDateTime[{}],signCards[{}]", startDateTime, endDateTime, signCards.size());
            if (CollectionUtils.isEmpty(signCards)) {
                continue;
            }
            // 2.on和off互斥，剔除非法的签卡
            boolean isSignOn = info.getSignOn();
            // An on point rejects punches tagged "off" and an off point rejects punches tagged
            // "on"; untagged punches pass both.
            signCards = signCards.stream().filter(sign ->
                    (isSignOn ? !StringUtils.equals("off", sign.getAccessTag()) : !StringUtils.equals("on", sign.getAccessTag())))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(signCards)) {
                continue;
            }

            fillMultiCardByTakeCardRule(info, signCards, entry, matchVo);
        }

        //保存每天的最早和最晚工作时间点
        Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
        if (null == workStartMap) {
            workStartMap = new HashMap<>(16);

        }
        workStartMap.put(matchVo.getLocalDate(), entryList.get(0).getMultiPointUtc());
        taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);

        Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
        if (null == workEndMap) {
            workEndMap = new HashMap<>(16);

        }
        workEndMap.put(matchVo.getLocalDate(), entryList.get(entryList.size() - 1).getMultiPointUtc());
        taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);
    }

    /**
     * 用当天已记录的签到卡填充多点考勤的首个考勤点
     * @param entryList
     * @param taskVo
     * @param matchVo
     * @param shiftVo
     */
    private static void processMultiIntersection(List<MultiCardEntry> entryList, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo) {
        // Carried-over on-cards are written into onSignMap by the previous day's intersection
        // split; this step runs after manual tags have been applied.
        MultiCardEntry firstEntry = entryList.get(0);
        Map<LocalDate, SignCard> onSignCard = taskVo.getOnSignMap().get(matchVo.getAttPersonId());
        if (null != onSignCard && null != onSignCard.get(matchVo.getLocalDate())) {

            SignCard signCard = onSignCard.get(matchVo.getLocalDate());
            if (null == shiftVo.getPreMustSignLast() || !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast())) {
                // 不早于前一班次最后应刷卡点的刷卡才匹配
                fillMultiCard(signCard, firstEntry, matchVo);
            }
        }
    }

    /**
     * Applies today's manual "start" tag to the first entry and "end" tag to the last entry, each
     * checked against the neighbouring shifts.
     */
    private static void processManualPointTag(List<MultiCardEntry> entryList, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo) {
        Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
        if (null != tagMap) {
            Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate());
            if (null != map) {
                boolean shiftShare = null != matchVo.getTakeCardRule() && matchVo.getTakeCardRule().isCardShare();

                // 处理 start 考勤点
                PointTagLog start = map.get("start");
                if (null != start) {
                    MultiCardEntry firstEntry = entryList.get(0);
                    fillMultiCardManualStart(firstEntry, shiftVo, start, shiftShare);
                }

                // 处理 end 考勤点
                PointTagLog end = map.get("end");
                if (null != end) {
                    MultiCardEntry lastEntry = entryList.get(entryList.size() - 1);
                    fillMultiCardManualEnd(lastEntry, shiftVo, end, shiftShare);
                }
            }
        }
    }

    /**
     * Without a previous must point the tag is always taken. Otherwise last is the later of
     * yesterday's actual and must point; without sharing the tag must be after last or equal the
     * must point, with sharing not before last. Must 18:00, actual 18:30: a tag at 18:00 is taken
     * without sharing, 18:15 never.
     */
    private static void fillMultiCardManualStart(MultiCardEntry firstEntry, ShiftVo shiftVo, PointTagLog start,
                                          boolean shiftShare) {
        if (null == shiftVo.getPreMustSignLast()) {
            fillManualPointTagData(firstEntry, start);
        } else {
            LocalDateTime last = null != shiftVo.getPreActualSignLast() &&
                    shiftVo.getPreActualSignLast().isAfter(shiftVo.getPreMustSignLast()) ?
                    shiftVo.getPreActualSignLast() : shiftVo.getPreMustSignLast();
            if (null != start.getMultiPointUtc() && !start.getMultiPointUtc().isBefore(shiftVo.getPreMustSignLast())
                    && ((!shiftShare && (start.getMultiPointUtc().compareTo(last) > 0 ||
                    start.getMultiPointUtc().compareTo(shiftVo.getPreMustSignLast()) == 0)) ||
                    (shiftShare && start.getMultiPointUtc().compareTo(last) >= 0))) {
                // 签卡在前一个班次之后或与前一个班次最后应刷卡点相同，则匹配到首次考勤点
                fillManualPointTagData(firstEntry, start);
            }
        }
    }

    /**
     * Mirror of the start tag: first is the earlier of tomorrow's actual and must point; without
     * sharing the tag must be before first or equal tomorrow's must point, with sharing not after
     * first. && binds tighter than ||, giving the same grouping as in the start case.
     */
    private static void fillMultiCardManualEnd(MultiCardEntry lastEntry, ShiftVo shiftVo, PointTagLog end,
                                        boolean shiftShare) {
        if (null == shiftVo.getNextMustSignFirst()) {
            fillManualPointTagData(lastEntry, end);
        } else {
            LocalDateTime first = null != shiftVo.getNextActualSignFirst() &&
                    shiftVo.getNextActualSignFirst().isBefore(shiftVo.getNextMustSignFirst()) ?
                    shiftVo.getNextActualSignFirst() : shiftVo.getNextMustSignFirst();
            if (null != end.getMultiPointUtc() && !end.getMultiPointUtc().isAfter(shiftVo.getNextMustSignFirst())
                    && ((!shiftShare && end.getMultiPointUtc().compareTo(first) < 0 ||
                    end.getMultiPointUtc().compareTo(shiftVo.getNextMustSignFirst()) == 0) ||
                    (shiftShare && end.getMultiPointUtc().compareTo(first) <= 0))) {
                // 本班次的签卡或签卡时间与后一个班次首个应刷卡点相同，则匹配到末次考勤点
                fillManualPointTagData(lastEntry, end);
            }
        }
    }

    /**
     * Copies a manual tag into an entry, including its local and UTC points, so later steps treat
     * the entry as filled.
     */
    private static void fillManualPointTagData(MultiCardEntry entry, PointTagLog pointTagLog) {
        entry.setPointTag(pointTagLog.getPointTag());
        entry.setEffectivePoint(pointTagLog.getMultiPoint());
        entry.setMultiPointUtc(pointTagLog.getMultiPointUtc());
        entry.setTimeZoneId(pointTagLog.getTimeZoneId());
        entry.setSourceId(pointTagLog.getSource());
        entry.setDeviceId(pointTagLog.getDeviceId());
        entry.setAccessTag(pointTagLog.getAccessTag());
    }

    
    /**
     * 获取应签明细下符合条件的打卡记录
     *
     * @param entry             应签明细
     * @param entryList         某人考勤档案下所有的应签明细
     * @param signCardList      匹配的打卡记录
     * @param matchVo           匹配上下文
     * @param nextEffectiveSignPoint     下个应签的实际有效点
     * @return 符合条件的打卡记录
     */
    private static List<SignCard> getLegalSignCards(MatchTaskVo taskVo,ShiftVo shiftVo, MultiCardEntry entry,
                                                    List<MultiCardEntry> entryList, List<SignCard> signCardList, MatchVo matchVo,
                                                    LocalDateTime nextEffectiveSignPoint) {

        // Narrows the day's punches to those an entry may take, or fills the entry directly in the
        // continuous-card cases and returns an empty list.
        int index = entryList.indexOf(entry);

        // 连续上,第一行应签直接返回
        if (Boolean.TRUE.equals(shiftVo.getContinuePre()) && index == 0) {
            // Continuous card at the first entry: yesterday's last must point equals today's
            // first, so the must point itself becomes the effective point and no punch is
            // consumed.
            entry.setEffectivePoint(entry.getMustPoint());
            entry.setPointTag(CardMatchHelper.getPointTag(entry.getMustPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff()));
            entry.setTimeZoneId(matchVo.getTimeZoneId());
            return new ArrayList<>(1);
        }

        // Continuous card at the last entry applies only when there is no next effective point or
        // the must point is not after it.
        boolean isContinueNext = Boolean.TRUE.equals(shiftVo.getContinueNext()) && index == entryList.size() - 1 && (nextEffectiveSignPoint == null || entry.getMustPointUtc().compareTo(nextEffectiveSignPoint) <= 0);

        // 连续下,最后一行应签直接返回
        if (isContinueNext) {
            entry.setEffectivePoint(entry.getMustPoint());
            entry.setTimeZoneId(matchVo.getTimeZoneId());
            entry.setPointTag(CardMatchHelper.getPointTag(entry.getMustPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff()));
            return new ArrayList<>(1);
        }


        if (CollectionUtils.isEmpty(signCardList)) {
            return new ArrayList<>(1);
        }
        //获取上一个应签的实际有效打卡点
        LocalDateTime previousEffectiveSignPoint = getPreviousEffectiveSignPoint(taskVo,entryList, matchVo, shiftVo, index);
        // Each step below narrows the previous result; punches without a UTC time are dropped by
        // every filter.
        List<SignCard> legalSignCards = signCardList;
        //过滤下一个应签之前的打卡
        if (!HRObjectUtils.isEmpty(nextEffectiveSignPoint)) {
            // Strictly before the next day's effective point, so a punch claimed by the next day
            // is excluded.
            legalSignCards = signCardList.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && signCard.getSignPointUtc().isBefore(nextEffectiveSignPoint))
                    .collect(Collectors.toList());
        }
        // 过滤上一班次有效打卡点(应签有效打卡点)后的打卡
        if (!HRObjectUtils.isEmpty(previousEffectiveSignPoint)) {
            // Strictly after the previous effective point, which is either an earlier entry of
            // this day or yesterday's last punch.
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && signCard.getSignPointUtc().isAfter(previousEffectiveSignPoint))
                    .collect(Collectors.toList());
        }
        //过滤前后班次应签点范围外的打卡
        if (null != shiftVo.getPreMustSignLast()) {
            // Not before yesterday's last must point, inclusive.
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast()))
                    .collect(Collectors.toList());
        }
        if (null != shiftVo.getNextMustSignFirst()) {
            // Not after tomorrow's first must point, inclusive.
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && !signCard.getSignPointUtc().isAfter(shiftVo.getNextMustSignFirst()))
                    .collect(Collectors.toList());
        }
        LOG.info("cardmatch,previousEffectiveSignPoint[{}],nextEffectiveSignPoint[{}]", previousEffectiveSignPoint, nextEffectiveSignPoint);
        //限定在相邻应签点之间
        if (index > 0) {
            // Bounded below by the previous entry's must point inclusive and, below, above by the
            // next entry's must point exclusive. Must points 09:00, 12:00, 13:00, 18:00 give the
            // second entry the span [09:00, 13:00).
            MultiCardEntry preEntry = entryList.get(index - 1);
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && (signCard.getSignPointUtc().compareTo(preEntry.getMustPointUtc()) >= 0))
                    .collect(Collectors.toList());
        }
        if (index < entryList.size() - 1) {
            MultiCardEntry nextEntry = entryList.get(index + 1);
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && signCard.getSignPointUtc().isBefore(nextEntry.getMustPointUtc()))
                    .collect(Collectors.toList());
        }
        LOG.info("cardmatch,legalCardsize[{}]",legalSignCards.size());
        return legalSignCards;
    }


    /**
     * @description:通过应签取卡规则获取打卡记录
     * @param info
     * @param signCards
     * @param entry
     * @param matchVo
     *
     */
    private static void fillMultiCardByTakeCardRule(MustSignInfoVo info, List<SignCard> signCards, MultiCardEntry entry, MatchVo matchVo) {
        // Leaves the entry empty when the pick rule finds no punch.
        SignCard signCard = getSignCardByTaskCardRule(signCards, info);
        if (null != signCard) {
            fillMultiCard(signCard, entry, matchVo);
        }
    }



	
	/**
	 * 交互式取卡规则校验获取指定班次
	 *
	 * @param mustSignInfo
	 * @param signCards
	 * @param matchVo
	 * @param taskVo
	 * @param entryList
	 * @param entry
	 * @param shiftVo
	 */
	private static SignCard getSignCardByIntersection(MustSignInfoVo mustSignInfo, List<SignCard> signCards, MatchVo matchVo
			, MatchTaskVo taskVo, List<MultiCardEntry> entryList, MultiCardEntry entry, ShiftVo shiftVo) {
		// The intersection split needs the intersection flag on today's rule and at least one
		// punch.
		if (!matchVo.getTakeCardRule().isIntersectionRule() || HRCollUtil.isEmpty(signCards)) {
			return null;
		}
		String takeCardRule = mustSignInfo.getTakeCardRule();
		
		int index = entryList.indexOf(entry);
		boolean firstEntry = index == 0;
		boolean lastEntry = index == entryList.size() - 1;
		
		// The first entry qualifies only with the earliest pick rule and the last only with the
		// latest; a middle entry passes these checks but matches neither branch below.
		if ((firstEntry && !TaskCardModeEnum.EARLIEST.getCode().equals(takeCardRule))
				|| (lastEntry && !TaskCardModeEnum.LATEST.getCode().equals(takeCardRule))) {
			return null;
		}
		
		// The first entry also needs yesterday's rule to use intersection, the last entry
		// tomorrow's.
		if (firstEntry && (null == matchVo.getPreTakeCardRule() || !matchVo.getPreTakeCardRule().isIntersectionRule())) {
			return null;
		}
		if (lastEntry && (null == matchVo.getNextTakeCardRule() || !matchVo.getNextTakeCardRule().isIntersectionRule())) {
			return null;
		}
		
		// 本场次不共享打卡记录且上一班次采用交卡取卡
		if (!matchVo.getTakeCardRule().isCardShare() && firstEntry) {
			// Without card sharing the first entry may get an on-card split from punches shared
			// with yesterday.
			return getOnIntersectionSignCard(matchVo, taskVo, signCards, shiftVo);
		}
		// 后场次不共享打卡记录,且后场次是交卡取卡
		if (!matchVo.getNextTakeCardRule().isCardShare() && matchVo.getNextTakeCardRule().isIntersectionRule() && lastEntry) {
			// The last entry may get an off-card split from punches shared with tomorrow when
			// tomorrow does not share cards.
			return getOffIntersectionSignCard(matchVo, taskVo, signCards);
		}
		return null;
	}
	
	/**
	 * 下班卡
	 *
	 * @param matchVo
	 * @param taskVo
	 * @param signCards
	 */
	private static SignCard getOffIntersectionSignCard(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards) {
		// 获取取卡范围
		TakeCardRangeVo range = getNextOnRange(matchVo, taskVo);
		// Null when there is no tomorrow shift, no must point, a covering leave or no overlap
		// between the two windows.
		if (null == range) {
			return null;
		}
		// 检查后一天上班点是否已上班了
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		// A manual "start" tag for tomorrow before the exclusive or shared range end means
		// tomorrow's clock-in is fixed, so nothing is split.
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().plusDays(1L));
			if (null != map) {
				PointTagLog start = map.get("start");
				if (null != start && ((null != range.getNextRangeEnd() && start.getMultiPointUtc().isBefore(range.getNextRangeEnd())) || (start.getMultiPointUtc().isBefore(range.getRangeEnd())))) {
					return null;
				}
			}
		}
		
		// Punches inside the shared window, inclusive at both ends.
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		// Splitting needs at least two punches: one for today's off card and one for tomorrow's on
		// card.
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		// 有交班区间交卡
		if (null != range.getNextRangeStart() && null != range.getNextRangeEnd()) {
			// Punches in tomorrow's exclusive window mean tomorrow's on card lies there; its first
			// one is carried over and today gets no off card from this step.
			List<SignCard> nextSignCards = matchVo.getAllSignCards().stream()
				.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getNextRangeStart()) >= 0
					&& signCard.getSignPointUtc().compareTo(range.getNextRangeEnd()) <= 0).collect(Collectors.toList());
			// 交班区间内已有打卡,记为次日上班卡
			if (HRCollUtil.isNotEmpty(nextSignCards)) {
				Map<LocalDate, SignCard> onMap = new HashMap<>(2);
				onMap.put(matchVo.getLocalDate().plusDays(1L), nextSignCards.get(0));
				// Replaces the person's whole onSignMap with a map holding only tomorrow's date.
				taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
				return null;
			}
		}
		// 否则,校验交班区间打卡
		return getNextIntersectionSignCardOffShift(curSignCards, matchVo, taskVo);
	}
	
	/**
	 * 上班卡获取
	 *
	 * @param matchVo
	 * @param taskVo
	 * @param signCards
	 * @param shiftVo
	 */
	private static SignCard getOnIntersectionSignCard(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards, ShiftVo shiftVo) {
		// 获取取卡范围
		TakeCardRangeVo range = getPreOutRange(matchVo, taskVo);
		// Null when there is no yesterday shift, no must point, a covering leave or no overlap.
		if (null == range) {
			return null;
		}
		// 检查前一天下班点是否已打卡下班
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		// A manual "end" tag for yesterday after the yesterday-only or shared range start means
		// yesterday's clock-out is fixed, so nothing is split.
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().minusDays(1L));
			if (null != map) {
				PointTagLog end = map.get("end");
				if (null != end && ((null != range.getPreRangeStart() && end.getMultiPointUtc().isAfter(range.getPreRangeStart())) || (end.getMultiPointUtc().isAfter(range.getRangeStart())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		// Splitting needs at least two punches in the shared window.
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		return getOnIntersectionSignCard(curSignCards, matchVo, taskVo, range, shiftVo);
	}
	
	/**
	 * 按交卡规则获取首个应签的上班卡或末个应签的下班卡
	 *
	 * @param signCards
	 * @param matchVo
	 * @param taskVo
	 * @param index
	 * @param firstDateTime
	 * @param shiftVo
	 */
	private static SignCard getOffSignCardByIntersection(List<SignCard> signCards, MatchVo matchVo, MatchTaskVo taskVo, int index,
														 LocalDateTime firstDateTime, ShiftVo shiftVo) {
		// Rest-day variant: index 0 asks for the first punch, index 1 for the last; the ranges
		// come from the rest-day builders.
		if (!matchVo.getTakeCardRule().isIntersectionRule()) {
			return null;
		}
		
		boolean firstEntry = index == 0;
		boolean lastEntry = index == 1;
		
		// 获取可用的打卡记录
		List<SignCard> signList = signCards;
		// On the second call punches must be after the first punch's time, so the same punch
		// cannot serve both entries.
		if (null != firstDateTime) {
			signList = signList.stream().filter(signCard -> signCard.getSignPointUtc().isAfter(firstDateTime)).collect(Collectors.toList());
		}
		
		
		// 首个应签取上班卡,末个应签取下班卡
		if (!matchVo.getTakeCardRule().isCardShare() && null != matchVo.getPreTakeCardRule() && matchVo.getPreTakeCardRule().isIntersectionRule()
				&& firstEntry) {
			return getOnSignCardByIntersectionOffShift(matchVo, taskVo, signList, shiftVo);
		}
		if (null != matchVo.getNextTakeCardRule() && !matchVo.getNextTakeCardRule().isCardShare() && matchVo.getNextTakeCardRule().isIntersectionRule()
				&& lastEntry) {
			return getOffSignCardByIntersectionOffShift(matchVo, taskVo, signList);
		}
		return null;
	}
	
	/**
	 * Same flow as getOffIntersectionSignCard, but today's part of the range comes from today's
	 * rest range via getOffNextOnRange.
	 */
	private static SignCard getOffSignCardByIntersectionOffShift(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards) {
		// 获取取卡范围
		TakeCardRangeVo range = getOffNextOnRange(matchVo, taskVo);
		if (null == range) {
			return null;
		}
		// 检查后一天上班点是否已上班了
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().plusDays(1L));
			if (null != map) {
				PointTagLog start = map.get("start");
				if (null != start && ((null != range.getNextRangeEnd() && start.getMultiPointUtc().isBefore(range.getNextRangeEnd())) || (start.getMultiPointUtc().isBefore(range.getRangeEnd())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		// 有交班区间交卡
		if (null != range.getNextRangeStart() && null != range.getNextRangeEnd()) {
			List<SignCard> nextSignCards = matchVo.getAllSignCards().stream()
				.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getNextRangeStart()) >= 0
					&& signCard.getSignPointUtc().compareTo(range.getNextRangeEnd()) <= 0).collect(Collectors.toList());
			// 交班区间内已有打卡,记为次日上班卡
			if (HRCollUtil.isNotEmpty(nextSignCards)) {
				Map<LocalDate, SignCard> onMap = new HashMap<>(2);
				onMap.put(matchVo.getLocalDate().plusDays(1L), nextSignCards.get(0));
				taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
				return null;
			}
		}
		// 否则,校验交班区间打卡
		return getNextIntersectionSignCardOffShift(curSignCards, matchVo, taskVo);
	}
	
	/**
	 * Same flow as the working-day on-card split, but the range comes from getOffPreOutRange
	 * because today is a rest day.
	 */
	private static SignCard getOnSignCardByIntersectionOffShift(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards, ShiftVo shiftVo) {
		// 获取取卡范围
		TakeCardRangeVo range = getOffPreOutRange(matchVo, taskVo);
		if (null == range) {
			return null;
		}
		// 检查前一天下班点是否已打卡下班
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().minusDays(1L));
			if (null != map) {
				PointTagLog end = map.get("end");
				if (null != end && ((null != range.getPreRangeStart() && end.getMultiPointUtc().isAfter(range.getPreRangeStart())) || (end.getMultiPointUtc().isAfter(range.getRangeStart())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		return getOnIntersectionSignCard(curSignCards, matchVo, taskVo, range, shiftVo);
	}
	
	/**
	 * 上班卡获取
	 *
	 * @param curSignCards
	 * @param matchVo
	 * @param taskVo
	 * @param range
	 * @param shiftVo
	 */
	private static SignCard getOnIntersectionSignCard(List<SignCard> curSignCards, MatchVo matchVo, MatchTaskVo taskVo, TakeCardRangeVo range, ShiftVo shiftVo) {
		// 有交班区间
		if (null != range.getRangeOutStart() && null != range.getRangeOutEnd()) {
			// Today's exclusive window is capped at tomorrow's first must point.
			if (null != shiftVo && null != shiftVo.getNextMustSignFirst() && shiftVo.getNextMustSignFirst().isBefore(range.getRangeOutEnd())) {
				range.setRangeOutEnd(shiftVo.getNextMustSignFirst());
			}
			// Punches in today's exclusive window mean today's on card lies there: the last shared
			// punch becomes yesterday's off card and the first exclusive punch today's on card.
			List<SignCard> signCards = matchVo.getAllSignCards().stream()
				.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeOutStart()) >= 0
					&& signCard.getSignPointUtc().compareTo(range.getRangeOutEnd()) <= 0).collect(Collectors.toList());
			// 交班区间内有打卡,当前范围最后一张卡记为前一天下班卡
			if (HRCollUtil.isNotEmpty(signCards)) {
				Map<LocalDate, SignCard> offMap = new HashMap<>(2);
				offMap.put(matchVo.getLocalDate().minusDays(1L), curSignCards.get(curSignCards.size() - 1));
				taskVo.getOffSignMap().put(matchVo.getAttPersonId(), offMap);
				return signCards.get(0);
			}
		}
		
		// With exactly two shared punches the first is yesterday's off and the second today's on,
		// unless the second is tagged "off" or the first "on".
		if (curSignCards.size() == 2) {
			SignCard first = curSignCards.get(0);
			SignCard last = curSignCards.get(1);
			if (!HRStringUtils.equalsIgnoreCase("off", last.getAccessTag())
					&& !HRStringUtils.equalsIgnoreCase("on", first.getAccessTag())) {
				Map<LocalDate, SignCard> offMap = new HashMap<>(2);
				offMap.put(matchVo.getLocalDate().minusDays(1L), first);
				taskVo.getOffSignMap().put(matchVo.getAttPersonId(), offMap);
				return last;
			}
			return null;
		}
		if (curSignCards.size() < 3) {
			return null;
		}
		// 取间隔最大的相邻两张卡,前者为前一天下班卡,后者为上班卡
		SignCard startSign = null;
		SignCard endSign = null;
		long interval = 0;
		// Picks the largest gap between adjacent punches whose left one is not tagged "on" and
		// right one not "off"; >= makes later pairs win ties. Punches 10:00, 10:05, 10:40, 10:45
		// give gaps of 5, 35 and 5 minutes, so 10:05 is yesterday's off and 10:40 today's on.
		for (int index = 0; index < curSignCards.size() - 1; index++) {
			SignCard signCard = curSignCards.get(index);
			if (index < curSignCards.size() - 1 && !HRStringUtils.equalsIgnoreCase("on", signCard.getAccessTag())) {
				SignCard nextSignCard = curSignCards.get(index + 1);
				int diff = WTCDateUtils.calcDuringSecond(signCard.getSignPointUtc(), nextSignCard.getSignPointUtc());
				if (diff >= interval && !HRStringUtils.equalsIgnoreCase("off", nextSignCard.getAccessTag())) {
					startSign = signCard;
					endSign = nextSignCard;
					interval = diff;
				}
			}
		}
		if (null == startSign) {
			return null;
		}
		// The person's offSignMap is replaced with a map holding only yesterday's date.
		Map<LocalDate, SignCard> offMap = new HashMap<>(2);
		offMap.put(matchVo.getLocalDate().minusDays(1L), startSign);
		taskVo.getOffSignMap().put(matchVo.getAttPersonId(), offMap);
		return endSign;
	}
	
	/**
	 * Mirror for the off-card split: two punches make the first today's off and the second
	 * tomorrow's on unless tagged otherwise; with three or more the largest qualifying gap
	 * separates them, and tomorrow's on card is carried in onSignMap.
	 */
	private static SignCard getNextIntersectionSignCardOffShift(List<SignCard> curSignCards, MatchVo matchVo, MatchTaskVo taskVo) {
		if (curSignCards.size() == 2) {
			SignCard first = curSignCards.get(0);
			SignCard last = curSignCards.get(1);
			if (HRStringUtils.equalsIgnoreCase("off", last.getAccessTag())
					|| HRStringUtils.equalsIgnoreCase("on", first.getAccessTag())) {
				return null;
			}
			Map<LocalDate, SignCard> onMap = new HashMap<>(2);
			onMap.put(matchVo.getLocalDate().plusDays(1L), last);
			taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
			return curSignCards.get(0);
		}
		if (curSignCards.size() < 3) {
			return null;
		}
		// 取间隔最大的相邻两张卡,前者为下班卡,后者为次日上班卡
		SignCard startSign = null;
		SignCard endSign = null;
		long interval = 0;
		for (int index = 0; index < curSignCards.size() - 1; index++) {
			SignCard signCard = curSignCards.get(index);
			if (index < curSignCards.size() - 1 && !HRStringUtils.equalsIgnoreCase("on", signCard.getAccessTag())) {
				SignCard nextSignCard = curSignCards.get(index + 1);
				int diff = WTCDateUtils.calcDuringSecond(signCard.getSignPointUtc(), nextSignCard.getSignPointUtc());
				if (diff >= interval && !HRStringUtils.equalsIgnoreCase("off", nextSignCard.getAccessTag())) {
					startSign = signCard;
					endSign = nextSignCard;
					interval = diff;
				}
			}
		}
		if (null == startSign) {
			return null;
		}
		Map<LocalDate, SignCard> onMap = new HashMap<>(2);
		onMap.put(matchVo.getLocalDate().plusDays(1L), endSign);
		taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
		return startSign;
	}


    /**
     * Builds the window where punches may belong either to yesterday's clock-out or today's first
     * clock-in: shared part, yesterday-only part before it and today-only part after it.
     */
    private static TakeCardRangeVo getPreOutRange(MatchVo matchVo, MatchTaskVo taskVo) {
        if (null == matchVo.getPreShift()) { // 无前一天班次，无法生成范围
            return null;
        }

        // Today's must points are recomputed here and index 0, the first one, is converted to UTC.
        List<MustSignInfoVo> mustList = CardMatchHelper.getShiftMustSignList(matchVo.getShift().getShiftDetailList(), matchVo.getTakeCardRule().getTimeSeqList(), matchVo.getLocalDate());

        if (HRCollUtil.isEmpty(mustList)) { // 无必签点
            return null;
        }

        MustSignInfoVo curInfo = mustList.get(0);
        curInfo.setAbsoluteSignUtc(curInfo.getAbsoluteSign().minusHours(matchVo.getTimeDiff())); // 获取必签点UTC绝对时间
        curInfo.setTimeDiff(matchVo.getTimeDiff());
        // 判断是否被签证覆盖
        boolean isVaPreLast = checkVaCoverMustPoint(curInfo, taskVo, matchVo);
        // A leave covering today's first must point means no clock-in is expected, so no shared
        // window is built.
        if (isVaPreLast) { // 被签证覆盖则不生成取卡范围
            return null;
        }

        // Today's clock-in window, from its before-scope to its after-scope.
        LocalDateTime curStart = curInfo.getStartBeforeScope();
        LocalDateTime curEnd = curInfo.getStartAfterScope();

        // Yesterday an unplanned rest: its rest range is intersected with today's clock-in window.
        if (matchVo.getPreShift().isOff() && matchVo.getPreShift().getOffNonPlan()) { // 前一天休息

            OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, matchVo, taskVo);
            if (offRangeVo.getRangeEnd().isAfter(curInfo.getAbsoluteSignUtc())) { // 前一天休息，休息结束大于当前班必签点，取卡结束时间更新为当前班必签
                offRangeVo.setRangeEnd(curInfo.getAbsoluteSignUtc());
            }

            // The rest range may not start at or before yesterday's first recorded punch; it moves
            // to one second after it.
            Map<LocalDate, LocalDateTime> map =  taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != map && null != map.get(matchVo.getLocalDate().minusDays(1))
                    && offRangeVo.getRangeStart().isBefore(map.get(matchVo.getLocalDate().minusDays(1)))) {
                offRangeVo.setRangeStart(map.get(matchVo.getLocalDate().minusDays(1)).plusSeconds(1)); // 休息开始时间早于上班时间，以上班时间后一秒更新
            }

            // Intersection: clock-in window 08:00 to 10:00 and rest range ending 09:00 give a
            // shared part 08:00 to 09:00 and today's part 09:00:01 to 10:00.
            LocalDateTime start = curStart.isAfter(offRangeVo.getRangeStart()) ? curStart : offRangeVo.getRangeStart();
            LocalDateTime end = curEnd.isBefore(offRangeVo.getRangeEnd()) ? curEnd : offRangeVo.getRangeEnd();

            if (end.isAfter(start)) { // 有重叠时间段
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                // Yesterday-only part ends one second before the shared start so the parts do not
                // overlap.
                if (offRangeVo.getRangeStart().isBefore(start)) {
                    rangeVo.setPreRangeStart(offRangeVo.getRangeStart());
                    rangeVo.setPreRangeEnd(start.minusSeconds(1));
                }
                if (end.isBefore(curEnd)) {
                    rangeVo.setRangeOutStart(end.plusSeconds(1));
                    rangeVo.setRangeOutEnd(curEnd);
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            } else { // 无重叠时间段
                return null;
            }
        } else {
            return genNotOffPreOutRange(matchVo, taskVo, curInfo);
        }
    }

    /**
     * 获取前一班非休息取卡范围
     */
    private static TakeCardRangeVo genNotOffPreOutRange(MatchVo matchVo, MatchTaskVo taskVo, MustSignInfoVo curInfo) {
        // Yesterday was a working day: needs its last must point with the latest pick rule, since
        // only then can a late punch be yesterday's clock-out.
        LocalDateTime curStart = curInfo.getStartBeforeScope();
        LocalDateTime curEnd = curInfo.getStartAfterScope();
        // 前一天有必签点才生成隔日数据
        List<MustSignInfoVo> preMustList = CardMatchHelper.getShiftMustSignList(matchVo.getPreShift().getShiftDetailList(), matchVo.getPreTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().minusDays(1));
        if (HRCollUtil.isEmpty(preMustList)) { // 无必签点无法生成隔日取卡范围
            return null;
        }
        MustSignInfoVo preInfo = preMustList.get(preMustList.size() - 1);
        if (!TaskCardModeEnum.LATEST.getCode().equals(preInfo.geteTakeCardRule())) { // 前一天取卡模式不是最晚，无法生成隔日取卡范围
            return null;
        }
        preInfo.setAbsoluteSignUtc(preInfo.getAbsoluteSign().minusHours(matchVo.getPreTimeDiff())); // 获取必签点UTC绝对时间
        preInfo.setTimeDiff(matchVo.getPreTimeDiff());

        LocalDateTime preStart = preInfo.getEndBeforeScope();
        LocalDateTime preEnd = preInfo.getEndAfterScope();

        // Yesterday's clock-out window cannot extend past today's first must point.
        if (preEnd.isAfter(curInfo.getAbsoluteSignUtc())) { // 前一天取卡结束在当前班必签之后，以当前班必签点为准
            preEnd = curInfo.getAbsoluteSignUtc();
        }

        if (curStart.isBefore(preInfo.getAbsoluteSignUtc())) { // 当前班开始时间在前一天必签之前，以前一天必签点为准
            curStart = preInfo.getAbsoluteSignUtc();
        }

        // Yesterday's window 17:30 to 22:00 clamped to 21:00 and today's window 19:00 to 21:30
        // give shared 19:00 to 21:00, yesterday-only 17:30 to 18:59:59 and today-only 21:00:01 to
        // 21:30.
        LocalDateTime start = curStart.isAfter(preStart) ? curStart : preStart;
        LocalDateTime end = curEnd.isBefore(preEnd) ? curEnd : preEnd;

        if (end.isAfter(start)) { // 有重叠时间段
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (preStart.isBefore(start)) {
                rangeVo.setPreRangeStart(preStart);
                rangeVo.setPreRangeEnd(start.minusSeconds(1));
            }
            if (end.isBefore(curEnd)) {
                rangeVo.setRangeOutStart(end.plusSeconds(1));
                rangeVo.setRangeOutEnd(curEnd);
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        } else { // 无重叠时间段
            return null;
        }
    }

    /**
     * 判断必签点是否被签证单覆盖
     */
    private static boolean checkVaCoverMustPoint (MustSignInfoVo mustInfo, MatchTaskVo taskVo, MatchVo matchVo) {
        // True when any leave interval of the file covers the must point; the comparison uses the
        // local absolute sign time.
        List<VaBillWithTimeVo> vaBills = taskVo.getVaBillMap().get(matchVo.getAttFileBoId());
        if(HRCollUtil.isEmpty(vaBills)) {
            return false;
        }

        for(VaBillWithTimeVo vo : vaBills) {
            List<VaBillEntryEntityValidVo> entryList = vo.getEntryEntities();
            if(HRCollUtil.isEmpty(entryList)) {
                continue;
            }

            boolean isVaCoverMustPoint = checkVaEntryCoverMustPoint(entryList, mustInfo);
            if(isVaCoverMustPoint) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkVaEntryCoverMustPoint(List<VaBillEntryEntityValidVo> entryList, MustSignInfoVo mustInfo) {
        Date mustPoint = WTCDateUtils.toDate(mustInfo.getAbsoluteSign());
        for(VaBillEntryEntityValidVo subVo : entryList) {
            List<VaEntryValidTimeVo> subList = subVo.getVaEntryValidTimeVoList();
            if(HRCollUtil.isEmpty(subList)) {
                continue;
            }

            for(VaEntryValidTimeVo validTimeVo : subList) {
                if(null == validTimeVo.getStartDateTime() || null == validTimeVo.getEndDateTime()) {
                    continue;
                }
                Date vaStart = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getStartDateTime());
                Date vaEnd = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getEndDateTime());
                // Coverage is inclusive at both ends and compared at minute precision.
                if(vaStart.after(mustPoint) || vaEnd.before(mustPoint)) { // 签证开始时间在必签点之后或结束时间在必签点之前
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当日休息时与前一天之间的取卡范围
     */
    private static TakeCardRangeVo getOffPreOutRange(MatchVo matchVo, MatchTaskVo taskVo) {
        // Rest-day variant: today's part of the window is today's rest range instead of a clock-in
        // window.
        if (null == matchVo.getPreShift()) { // 无前一天班次，无法生成范围
            return null;
        }

        // 当日休息没有必签点，按休息取卡范围计算
        OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.CURRENT_DAY.refDay, matchVo, taskVo);

        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();

        if (matchVo.getPreShift().isOff() && matchVo.getPreShift().getOffNonPlan()) { // 前一天休息

            // Both days are unplanned rests: the two rest ranges are intersected.
            OffRangeVo preOffRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, matchVo, taskVo);

            Map<LocalDate, LocalDateTime> map =  taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != map && null != map.get(matchVo.getLocalDate().minusDays(1))
                    && preOffRangeVo.getRangeStart().isBefore(map.get(matchVo.getLocalDate().minusDays(1)))) {
                preOffRangeVo.setRangeStart(map.get(matchVo.getLocalDate().minusDays(1)).plusSeconds(1)); // 休息开始时间早于上班时间，以上班时间后一秒更新
            }

            LocalDateTime start = curStart.isAfter(preOffRangeVo.getRangeStart()) ? curStart : preOffRangeVo.getRangeStart();
            LocalDateTime end = curEnd.isBefore(preOffRangeVo.getRangeEnd()) ? curEnd : preOffRangeVo.getRangeEnd();

            if (end.isAfter(start)) { // 有重叠时间段
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                if (preOffRangeVo.getRangeStart().isBefore(start)) {
                    rangeVo.setPreRangeStart(preOffRangeVo.getRangeStart());
                    rangeVo.setPreRangeEnd(start.minusSeconds(1));
                }
                if (end.isBefore(curEnd)) {
                    rangeVo.setRangeOutStart(end.plusSeconds(1));
                    rangeVo.setRangeOutEnd(curEnd);
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            } else { // 无重叠时间段
                return null;
            }
        } else {
            return genNotOffPreOutRangeOffShift(matchVo, taskVo, offRangeVo);
        }
    }

    /**
     * 获取前一班非休息取卡范围(当日休息才使用)
     */
    private static TakeCardRangeVo genNotOffPreOutRangeOffShift(MatchVo matchVo, MatchTaskVo taskVo, OffRangeVo offRangeVo) {
        // Today has no must point, so only today's start is clamped to yesterday's last must
        // point; yesterday's end is not clamped.
        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();
        // 前一天有必签点才生成隔日数据
        List<MustSignInfoVo> preMustList = CardMatchHelper.getShiftMustSignList(matchVo.getPreShift().getShiftDetailList(), matchVo.getPreTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().minusDays(1));
        if (HRCollUtil.isEmpty(preMustList)) { // 无必签点无法生成隔日取卡范围
            return null;
        }
        MustSignInfoVo preInfo = preMustList.get(preMustList.size() - 1);
        if (!TaskCardModeEnum.LATEST.getCode().equals(preInfo.geteTakeCardRule())) { // 前一天取卡模式不是最晚，无法生成隔日取卡范围
            return null;
        }
        preInfo.setAbsoluteSignUtc(preInfo.getAbsoluteSign().minusHours(matchVo.getPreTimeDiff())); // 获取必签点UTC绝对时间
        preInfo.setTimeDiff(matchVo.getPreTimeDiff());

        LocalDateTime preStart = preInfo.getEndBeforeScope();
        LocalDateTime preEnd = preInfo.getEndAfterScope();

        if (curStart.isBefore(preInfo.getAbsoluteSignUtc())) { // 当前休息时间在前一天必签之前，以前一天必签点为准
            curStart = preInfo.getAbsoluteSignUtc();
        }

        LocalDateTime start = curStart.isAfter(preStart) ? curStart : preStart;
        LocalDateTime end = curEnd.isBefore(preEnd) ? curEnd : preEnd;

        if (end.isAfter(start)) { // 有重叠时间段
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (preStart.isBefore(start)) {
                rangeVo.setPreRangeStart(preStart);
                rangeVo.setPreRangeEnd(start.minusSeconds(1));
            }
            if (end.isBefore(curEnd)) {
                rangeVo.setRangeOutStart(end.plusSeconds(1));
                rangeVo.setRangeOutEnd(curEnd);
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        } else { // 无重叠时间段
            return null;
        }
    }

    /**
     * 获取与后一天之间的取卡范围
     */
    private static TakeCardRangeVo getNextOnRange(MatchVo matchVo, MatchTaskVo taskVo) {
        // Builds the window where punches may belong either to today's last clock-out or
        // tomorrow's first clock-in: shared part, today-only part before it and tomorrow-only part
        // after it.
        if (null == matchVo.getNextShift()) { // 无后一天班次，无法生成范围
            return null;
        }

        List<MustSignInfoVo> mustList = CardMatchHelper.getShiftMustSignList(matchVo.getShift().getShiftDetailList(), matchVo.getTakeCardRule().getTimeSeqList(), matchVo.getLocalDate());

        if (HRCollUtil.isEmpty(mustList)) { // 无必签点
            return null;
        }

        // Uses today's last must point, converted to UTC.
        MustSignInfoVo curInfo = mustList.get(mustList.size() - 1); // 使用当前班最后一个必签点
        curInfo.setAbsoluteSignUtc(curInfo.getAbsoluteSign().minusHours(matchVo.getTimeDiff())); // 获取必签点UTC绝对时间
        curInfo.setTimeDiff(matchVo.getTimeDiff());

        LocalDateTime curStart = curInfo.getEndBeforeScope();
        LocalDateTime curEnd = curInfo.getEndAfterScope();

        // Tomorrow is an unplanned rest: its range is capped by the first must point of the day
        // after tomorrow when that day is a working day.
        if (matchVo.getNextShift().isOff() && matchVo.getNextShift().getOffNonPlan()) { // 后一天休息
            OffRangeVo nextOffRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, matchVo, taskVo);

            Date nextNextDate = WTCDateUtils.getCustomDate(matchVo.getMatchDate(), 2);
            Optional<Shift> nextShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(), nextNextDate);

            if (nextShiftOptional.isPresent() && !nextShiftOptional.get().getOffNonPlan()) { // 后天上班
                Shift nextShift = nextShiftOptional.get();
                long ruleBoId = nextShift.getTakeCardRule().getId();
                List<DynamicObject> ruleList = taskVo.getRuleMap().get(ruleBoId); // 后天班次取卡规则历史记录
                DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(ruleList, nextNextDate, true); // 根据日期获取取卡规则历史版本
                if (null != nextTakeCardRuleDy) {
                    TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);

                    List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(nextShift.getShiftDetailList(),
                            nextRule.getTimeSeqList(), WTCDateUtils.toLocalDate(nextNextDate));
                    if (HRCollUtil.isNotEmpty(shiftMustSignList)) {
                        MustSignInfoVo infoVo = shiftMustSignList.get(0);
                        TimeZoneVo timeZoneVo = getTimeDiff(taskVo, WTCDateUtils.toLocalDate(nextNextDate), matchVo);
                        if (null != infoVo && null != timeZoneVo) {
                            infoVo.setAbsoluteSignUtc(infoVo.getAbsoluteSign().minusHours(timeZoneVo.getTimeDiff()));
                            if (infoVo.getAbsoluteSignUtc().isBefore(nextOffRangeVo.getRangeEnd())) {
                                nextOffRangeVo.setRangeEnd(infoVo.getAbsoluteSignUtc());
                            }
                        }

                    }
                }
            }

            // Tomorrow's rest range cannot start before today's last must point.
            if(nextOffRangeVo.getRangeStart().isBefore(curInfo.getAbsoluteSignUtc())) { // 后一天休息开始早于当前班必签点，取卡开始时间更新为当前班必签
                nextOffRangeVo.setRangeStart(curInfo.getAbsoluteSignUtc());
            }
            LocalDateTime start = nextOffRangeVo.getRangeStart().isAfter(curStart) ? nextOffRangeVo.getRangeStart() : curStart;
            LocalDateTime end = curEnd.isBefore(nextOffRangeVo.getRangeEnd()) ? curEnd : nextOffRangeVo.getRangeEnd();

            if (end.isAfter(start)) { // 有重叠时间段
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                // The next range is tomorrow's part after the shared end; rangeOut is today's part
                // before the shared start.
                if (nextOffRangeVo.getRangeEnd().isAfter(end)) {
                    rangeVo.setNextRangeStart(end.plusSeconds(1));
                    rangeVo.setNextRangeEnd(nextOffRangeVo.getRangeEnd());
                }
                if (start.isAfter(curStart)) {
                    rangeVo.setRangeOutStart(curStart);
                    rangeVo.setRangeOutEnd(start.minusSeconds(1));
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            } else { // 无重叠时间段
                return null;
            }
        } else {
            return genNotOffNextOnRange(matchVo, taskVo, curInfo);
        }
    }

    /**
     * 获取后一班非休息取卡范围
     */
    private static TakeCardRangeVo genNotOffNextOnRange(MatchVo matchVo, MatchTaskVo taskVo, MustSignInfoVo curInfo) {
        // Tomorrow is a working day: needs its first must point with the earliest pick rule and
        // not covered by leave.
        LocalDateTime curStart = curInfo.getEndBeforeScope();
        LocalDateTime curEnd = curInfo.getEndAfterScope();


        // 后一天有必签点才生成隔日数据
        List<MustSignInfoVo> nextMustList = CardMatchHelper.getShiftMustSignList(matchVo.getNextShift().getShiftDetailList(), matchVo.getNextTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().plusDays(1));
        if (HRCollUtil.isEmpty(nextMustList)) { // 无必签点无法生成隔日取卡范围
            return null;
        }

        MustSignInfoVo nextInfo = nextMustList.get(0);
        // Only an earliest pick rule on tomorrow's first point lets an early punch count as
        // tomorrow's clock-in.
        if (!TaskCardModeEnum.EARLIEST.getCode().equals(nextInfo.getsTakeCardRule())) { // 后一天取卡模式不是最早，无法生成隔日取卡范围
            return null;
        }

        // The leave check runs before the UTC conversion and uses the local absolute sign time.
        boolean isVaPreLast = checkVaCoverMustPoint(nextInfo, taskVo, matchVo);
        if (isVaPreLast) { // 被签证覆盖则不生成取卡范围
            return null;
        }

        nextInfo.setAbsoluteSignUtc(nextInfo.getAbsoluteSign().minusHours(matchVo.getNextTimeDiff())); // 获取必签点UTC绝对时间
        nextInfo.setTimeDiff(matchVo.getNextTimeDiff());

        LocalDateTime nextStart = nextInfo.getStartBeforeScope();
        LocalDateTime nextEnd = nextInfo.getStartAfterScope();

        // Today's clock-out window cannot extend past tomorrow's first must point, and tomorrow's
        // window cannot start before today's last must point.
        if (curEnd.isAfter(nextInfo.getAbsoluteSignUtc())) { // 当前班取卡结束在后一天必签之后，以后一天必签点为准
            curEnd = nextInfo.getAbsoluteSignUtc();
        }

        if (nextStart.isBefore(curInfo.getAbsoluteSignUtc())) { // 后一天取卡开始在当前班必签之前，以当前班必签点为准
            nextStart = curInfo.getAbsoluteSignUtc();
        }

        LocalDateTime start = nextStart.isAfter(curStart) ? nextStart : curStart;
        LocalDateTime end = curEnd.isBefore(nextEnd) ? curEnd : nextEnd;

        if (end.isAfter(start)) { // 有重叠时间段
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (nextEnd.isAfter(end)) {
                rangeVo.setNextRangeStart(end.plusSeconds(1));
                rangeVo.setNextRangeEnd(nextEnd);
            }
            if (start.isAfter(curStart)) {
                rangeVo.setRangeOutStart(curStart);
                rangeVo.setRangeOutEnd(start.minusSeconds(1));
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        } else { // 无重叠时间段
            return null;
        }
    }


    // 计算当天在班剩余可打卡范围+由于值班导致的外排班可打卡范围 （值班班次,下一天为外排班）
    private static TakeCardRangeVo getOffNextOnRange(MatchVo matchVo, MatchTaskVo taskVo) {
        // Returns null when there is no tomorrow shift or, for a rest tomorrow, when the two
        // ranges do not overlap.
        if (null == matchVo.getNextShift()) {
            return null;
        }

        OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.CURRENT_DAY.refDay, matchVo, taskVo);
        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();

        if (matchVo.getNextShift().isOff() && matchVo.getNextShift().getOffNonPlan()) {
            OffRangeVo nextOffRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, matchVo, taskVo);

            // 下一天为外排非计划班时，用再后一天排班生效规则的第一个必打点收紧下一天范围的结束
            Date nextNextDate = WTCDateUtils.getCustomDate(matchVo.getMatchDate(), 2);
            Optional<Shift> nextShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(), nextNextDate);

            if (nextShiftOptional.isPresent() && !nextShiftOptional.get().getOffNonPlan()) {
                Shift nextShift = nextShiftOptional.get();
                long ruleBoId = nextShift.getTakeCardRule().getId();
                List<DynamicObject> ruleList = taskVo.getRuleMap().get(ruleBoId);
                DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(ruleList, nextNextDate, true);
                if (null != nextTakeCardRuleDy) {
                    TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);
                    List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(nextShift.getShiftDetailList(), nextRule.getTimeSeqList(), WTCDateUtils.toLocalDate(nextNextDate));
                    if (HRCollUtil.isNotEmpty(shiftMustSignList)) {
                        MustSignInfoVo infoVo = shiftMustSignList.get(0);
                        TimeZoneVo timeZoneVo = getTimeDiff(taskVo, WTCDateUtils.toLocalDate(nextNextDate), matchVo);
                        if (null != infoVo && null != timeZoneVo) {
                            infoVo.setAbsoluteSignUtc(infoVo.getAbsoluteSign().minusHours(timeZoneVo.getTimeDiff()));
                            if (infoVo.getAbsoluteSignUtc().isBefore(nextOffRangeVo.getRangeEnd())) {
                                nextOffRangeVo.setRangeEnd(infoVo.getAbsoluteSignUtc());
                            }
                        }
                    }
                }
            }
            LocalDateTime start = nextOffRangeVo.getRangeStart().isAfter(curStart) ? nextOffRangeVo.getRangeStart() : curStart;
            LocalDateTime end = curEnd.isBefore(nextOffRangeVo.getRangeEnd()) ? curEnd : nextOffRangeVo.getRangeEnd();
            if (end.isAfter(start)) {
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                if (nextOffRangeVo.getRangeEnd().isAfter(end)) {  // 本次处理的打卡记录不能占用绝对时间大于该范围的打卡记录
                    rangeVo.setNextRangeStart(end.plusSeconds(1));
                    rangeVo.setNextRangeEnd(nextOffRangeVo.getRangeEnd());
                }
                if (start.isAfter(curStart)) {  // 处理该天范围之前的打卡
                    rangeVo.setRangeOutStart(curStart);
                    rangeVo.setRangeOutEnd(start.minusSeconds(1));
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            }
        } else {  //当天下一排班班为排班班次
            return genNotOffNextOnRangeOffShift(matchVo, taskVo, offRangeVo);
        }
        return null;
    }

    // 下一个班次为排班班次，当天为外排班次
    private static TakeCardRangeVo genNotOffNextOnRangeOffShift(MatchVo matchVo, MatchTaskVo taskVo, OffRangeVo offRangeVo) {
        // Today is a rest day and tomorrow a working day; today's rest range end is clamped to
        // tomorrow's first must point.
        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();
        List<MustSignInfoVo> nextMustList = CardMatchHelper.getShiftMustSignList(matchVo.getNextShift().getShiftDetailList(),
                matchVo.getNextTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().plusDays(1));

        if (HRCollUtil.isEmpty(nextMustList)) {
            return null;
        }
        MustSignInfoVo nextInfo = nextMustList.get(0);
        if (!TaskCardModeEnum.EARLIEST.getCode().equals(nextInfo.getsTakeCardRule())) {
            return null;
        }
        boolean isVaPreLast = checkVaCoverMustPoint(nextInfo, taskVo, matchVo);
        if (isVaPreLast) {
            return null;
        }
        nextInfo.setAbsoluteSignUtc(nextInfo.getAbsoluteSign().minusHours(matchVo.getNextTimeDiff()));
        nextInfo.setTimeDiff(matchVo.getNextTimeDiff());
        LocalDateTime nextStart = nextInfo.getStartBeforeScope();
        LocalDateTime nextEnd = nextInfo.getStartAfterScope();

        if (curEnd.isAfter(nextInfo.getAbsoluteSignUtc())) {
            curEnd = nextInfo.getAbsoluteSignUtc();
        }
        LocalDateTime start = nextStart.isAfter(curStart) ? nextStart : curStart;
        LocalDateTime end = curEnd.isBefore(nextEnd) ? curEnd : nextEnd;
        if (end.isAfter(start)) {
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (nextEnd.isAfter(end)) {  // 本次处理的打卡记录不能占用绝对时间大于该范围的打卡记录
                rangeVo.setNextRangeStart(end.plusSeconds(1));
                rangeVo.setNextRangeEnd(nextEnd);
            }
            if (start.isAfter(curStart)) {  // 处理该天范围之前的打卡
                rangeVo.setRangeOutStart(curStart);
                rangeVo.setRangeOutEnd(start.minusSeconds(1));
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        }
        return null;
    }

    /**
     * 试算时初始化多卡集合实体MultiCardEntryDTO
     */
    private static List<MultiCardEntryDTO> initMultiCardEntryForTrial(MatchVo matchVo) {
        // Trial entries hold only date, must point and point description; dates are built in the
        // JVM default zone and the UTC point subtracts the must point's time difference.
        List<MultiCardEntryDTO> entryList = new ArrayList<>(matchVo.getShiftMustSignList().size());
        List<MustSignInfoVo> shiftMustSignList = matchVo.getShiftMustSignList();
        for (MustSignInfoVo mustSign : shiftMustSignList) {
            MultiCardEntryDTO entry = new MultiCardEntryDTO();
            entry.setAttPersonId(matchVo.getAttPersonId());
            entry.setMatchDate(Date.from(matchVo.getLocalDate().atStartOfDay()
                    .atZone(ZoneId.systemDefault()).toInstant()));
            entry.setMustPoint(Date.from(mustSign.getAbsoluteSign().atZone(ZoneId.systemDefault()).toInstant()));
            entry.setMustPointUtc(Date.from(mustSign.getAbsoluteSign().minusHours(mustSign.getTimeDiff()).
                    atZone(ZoneId.systemDefault()).toInstant()));
            entry.setPointDescId(mustSign.getShiftParPointId());
            entryList.add(entry);
        }
        return entryList;
    }

    /**
     * 初始化多卡记录实体MultiCard
     */
    private static MultiCard initMultiCard(MatchVo matchVo) {
        // Copies the day's organisational and shift attributes and adds one entry per must point
        // in list order; calculateMultiCard relies on entry index equalling must point index.
        MultiCard multiCard = new MultiCard();
        List<MultiCardEntry> entryList = new ArrayList<>(matchVo.getShiftMustSignList().size());
        multiCard.setAttPersonId(matchVo.getAttPersonId());
        multiCard.setAttFileId(matchVo.getAttFileId());
        multiCard.setAttFileBoId(matchVo.getAttFileBoId());
        multiCard.setAttFileTimeZoneId(matchVo.getTimeZoneId());
        multiCard.setOrgId(matchVo.getOrgId());
        multiCard.setAdminOrgId(matchVo.getAdminOrgId());
        multiCard.setAttCard(matchVo.getAttCardNo());
        multiCard.setShiftDate(matchVo.getLocalDate());
        multiCard.setShiftId(matchVo.getShift().getId());
        multiCard.setPositionId(matchVo.getPositionId());
        multiCard.setJobId(matchVo.getJobId());
        multiCard.setManagingScopeId(matchVo.getManagingScopeId());
        multiCard.setCompanyId(matchVo.getCompanyId());
        multiCard.setAffiliateAdminOrgId(matchVo.getAffiliateAdminOrgId());
        multiCard.setEmpGroupId(matchVo.getEmpGroupId());
        multiCard.setDependencyId(matchVo.getDependencyId());
        multiCard.setDependencyTypeId(matchVo.getDependencyTypeId());
        multiCard.setWorkplaceId(matchVo.getWorkplaceId());
        multiCard.setAgreedLocationId(matchVo.getAgreedLocationId());
        multiCard.setWeek(matchVo.getWeek());
        multiCard.setDateTypeId(matchVo.getDateTypeId());
        multiCard.setOffShift(matchVo.getShift().isOff());
        multiCard.setNotPlan(matchVo.getShift().getOffNonPlan());


        // 基本信息装配完毕，加入当日排班的各个必打点
        List<MustSignInfoVo> shiftMustSignList = matchVo.getShiftMustSignList();
        for (MustSignInfoVo mustSign : shiftMustSignList) {
            MultiCardEntry entry = new MultiCardEntry();
            entry.setAttPersonId(matchVo.getAttPersonId());
            entry.setMatchDate(matchVo.getLocalDate());
            entry.setMustPoint(mustSign.getAbsoluteSign());
            // Must point 09:00 local with a time difference of 8 gives 01:00 UTC.
            entry.setMustPointUtc(mustSign.getAbsoluteSign().minusHours(mustSign.getTimeDiff()));
            entry.setPointDescId(mustSign.getShiftParPointId());
            entryList.add(entry);
        }
        multiCard.setEntryList(entryList);
        return multiCard;
    }

    /**
     * 一卡多天、手机打卡处理
     */
    private static void processOnceCard(MatchTaskVo taskVo, MatchVo matchVo,
                                        List<SignCard> signCardList, ShiftVo shiftVo) {
        // Saves the picked punch, possibly null, as a once-card for a working day.
        SignCard signCard = calculateOnceCard(taskVo, matchVo, signCardList, shiftVo);
        CardMatchHelper.saveOnceCard(taskVo, false, signCard, matchVo);
    }

    /**
     * 一卡多天、手机打卡处理
     */
    private static SignCard calculateOnceCard(MatchTaskVo taskVo, MatchVo matchVo,
                                              List<SignCard> signCardList, ShiftVo shiftVo) {
        // Narrows punches like getLegalSignCards does, but with the simpler previous-point rule
        // and without per-entry bounds, then lets the shift's one-card type choose the punch.
        if (CollectionUtils.isEmpty(signCardList)) {
            return null;
        }
        LocalDateTime nextEffectiveSignPoint = getNextEffectiveSignPoint(taskVo, matchVo, shiftVo);
        LocalDateTime previousEffectiveSignPoint = getPreviousEffectiveSignPoint(matchVo, shiftVo);
        List<SignCard> legalSignCards = signCardList;
        if (null != nextEffectiveSignPoint) {
            legalSignCards = signCardList.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null && signCard.getSignPointUtc().isBefore(nextEffectiveSignPoint))
                    .collect(Collectors.toList());
        }
        if (null != previousEffectiveSignPoint) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null && signCard.getSignPointUtc().isAfter(previousEffectiveSignPoint) )
                    .collect(Collectors.toList());
        }
        if (null != shiftVo && null != shiftVo.getPreMustSignLast() ) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null &&
                            !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast()))
                    .collect(Collectors.toList());
        }
        if (null != shiftVo && null != shiftVo.getNextMustSignFirst()) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null &&
                            !signCard.getSignPointUtc().isAfter(shiftVo.getNextMustSignFirst()))
                    .collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(legalSignCards)) {
            return null;
        }

        // The shift's one-card type selects how the single punch is chosen.
        String onceTaskCardMode = matchVo.getShift().getOneCardType();
        List<MustSignInfoVo> mustSignInfoList = matchVo.getShiftMustSignList();
        return getSignCardByOnceTaskCardMode(onceTaskCardMode, mustSignInfoList, shiftVo, legalSignCards, matchVo);
    }

    /**
     * 获取一卡多天下的打卡记录
     */
    private static SignCard getSignCardByOnceTaskCardMode(String onceTaskCardMode,
                                                          List<MustSignInfoVo> mustSignInfoList,
                                                          ShiftVo shiftVo,
                                                          List<SignCard> legalSignCards,
                                                          MatchVo matchVo) {
        MustSignInfoVo mustSignFirst;
        MustSignInfoVo mustSignLast;
        LocalDateTime firstStart;
        LocalDateTime firstEnd;
        LocalDateTime lastStart;
        LocalDateTime lastEnd;
        List<SignCard> firstSignCards;
        List<ShiftDetail> shiftDetails;
        List<ShiftDetail> details;
        List<SignCard> lastSignCards;
        SignCard signCard = null;
        // Empty or range mode: walks must points in order and takes the first punch of the first
        // window that contains any punch.
        if (HRStringUtils.isEmpty(onceTaskCardMode) || OnceCardModeEnum.RANGE.getCode().equals(onceTaskCardMode)) {
            // 在各个必打点范围内取第一条
            for (MustSignInfoVo mustSign : mustSignInfoList) {
                int index = mustSignInfoList.indexOf(mustSign);
                LocalDateTime startDateTime = getSignRangeStart(index, mustSignInfoList, shiftVo);
                LocalDateTime endDateTime = getSignRangeEnd(index, mustSignInfoList, shiftVo);
                List<SignCard> signCards = CardMatchHelper.getSignCardsInRange(startDateTime, endDateTime, legalSignCards);
                if (CollectionUtils.isEmpty(signCards)) {
                    continue;
                }
                signCard = signCards.get(0);
                break;
            }
        } else if (OnceCardModeEnum.START.getCode().equals(onceTaskCardMode)) {
            // Start mode: only the first must point's window, with its pick rule.
            mustSignFirst = mustSignInfoList.get(0);
            firstStart = getSignRangeStart(0, mustSignInfoList, shiftVo);
            firstEnd = getSignRangeEnd(0, mustSignInfoList, shiftVo);
            firstSignCards = CardMatchHelper.getSignCardsInRange(firstStart, firstEnd, legalSignCards);
            if (!CollectionUtils.isEmpty(firstSignCards)) {
                signCard = getSignCardByTaskCardRule(firstSignCards, mustSignFirst);
            }
        } else if (OnceCardModeEnum.END.getCode().equals(onceTaskCardMode)) {
            // End mode: only the last must point's window, with its pick rule.
            mustSignLast = mustSignInfoList.get(mustSignInfoList.size() - 1);
            lastStart = getSignRangeStart(mustSignInfoList.size() - 1, mustSignInfoList, shiftVo);
            lastEnd = getSignRangeEnd(mustSignInfoList.size() - 1, mustSignInfoList, shiftVo);
            lastSignCards = CardMatchHelper.getSignCardsInRange(lastStart, lastEnd, legalSignCards);
            if (!CollectionUtils.isEmpty(lastSignCards)) {
                signCard = getSignCardByTaskCardRule(lastSignCards, mustSignLast);
            }
        } else if (OnceCardModeEnum.NOT_REST.getCode().equals(onceTaskCardMode)) {
            //排除休息
            shiftDetails = matchVo.getShift().getShiftDetailList().stream()
                    .filter(detail -> !StringUtils.equals(detail.getOutWorkType(), "B"))
                    .collect(Collectors.toList());
            // Not-rest mode passes the shift details minus those of type "B" to the helper; rest
            // mode passes all details.
            signCard = CardMatchHelper.getFirstSignCard(matchVo, legalSignCards, shiftDetails, matchVo.getLocalDate());
        } else if (OnceCardModeEnum.REST.getCode().equals(onceTaskCardMode)) {
            // 包含休息时段在内的全部班次明细
            details = matchVo.getShift().getShiftDetailList();
            signCard = CardMatchHelper.getFirstSignCard(matchVo, legalSignCards, details, matchVo.getLocalDate());
        }
        return signCard;
    }

    /**
     * 获取打卡记录
     */
    private static SignCard getSignCardByTaskCardRule(List<SignCard> signCards, MustSignInfoVo mustSign) {
        // Applies a must point's pick rule to punches sorted ascending; returns null for an
        // unknown rule or when the direction finds nothing.
        List<SignCard> preRecentList;
        List<SignCard> nextRecentList;
        String takeCardRule = mustSign.getTakeCardRule();
        // Earliest and latest take the ends of the sorted list.
        if (TaskCardModeEnum.EARLIEST.getCode().equals(takeCardRule)) {
            return signCards.get(0);
        } else if (TaskCardModeEnum.LATEST.getCode().equals(takeCardRule)) {
            return signCards.get(signCards.size() - 1);
        } else if (TaskCardModeEnum.FORWARD.getCode().equals(takeCardRule)) {
            // Forward takes the latest punch not after the must point; backward the earliest punch
            // not before it.
            preRecentList = signCards.stream()
                    .filter(sign -> sign.getSignPointUtc().compareTo(mustSign.getAbsoluteSignUtc()) <= 0)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(preRecentList)) {
                return null;
            }
            return preRecentList.get(preRecentList.size() - 1);
        } else if (TaskCardModeEnum.BACKWARD.getCode().equals(takeCardRule)) {
            nextRecentList = signCards.stream()
                    .filter(sign -> sign.getSignPointUtc().compareTo(mustSign.getAbsoluteSignUtc()) >= 0)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(nextRecentList)) {
                return null;
            }
            return nextRecentList.get(0);
        } else if (TaskCardModeEnum.NEAREST.getCode().equals(takeCardRule)) {
            // Nearest takes the punch closest to the must point, with the equal-distance rule
            // deciding ties.
            String takeCardSameLen = mustSign.getTakeCardSameLen();
            // 可待打卡记录按照距离必打卡点最近的记录
            return getRecentPoint(signCards, takeCardSameLen, mustSign.getAbsoluteSignUtc());
        }
        return null;
    }

    /**
     * 获取必打卡点的打卡范围开始时间
     */
    private static LocalDateTime getSignRangeStart(int index, List<MustSignInfoVo> mustSignList,
                                                   ShiftVo shiftVo) {
        // On points start at their before-scope, off points at their end before-scope.
        MustSignInfoVo mustSignInfoVo = mustSignList.get(index);
        LocalDateTime startDateTime = Boolean.TRUE.equals(mustSignInfoVo.getSignOn())
                ? mustSignInfoVo.getStartBeforeScope()
                : mustSignInfoVo.getEndBeforeScope();
        if (shiftVo != null) {
            // The last point's window starts earlier by the core end range in minutes.
            if (index == mustSignList.size() - 1) {
                //减去核心结束时间
                BigDecimal coreEndRange = shiftVo.getCoreEndRange();
                if (coreEndRange != null) {
                    startDateTime = startDateTime.minusMinutes(coreEndRange.intValue());
                }
            }
            // With overtime before the shift, the first point's window starts at the overtime
            // start minus the before-scope minutes: overtime 07:00 with 60 minutes gives 06:00.
            if (index == 0) {
                //如果是第一个，且有加班
                LocalDateTime otStartFirst = shiftVo.getOtStartFirst();
                if (otStartFirst != null) {
                    startDateTime = otStartFirst.minusMinutes(mustSignInfoVo.getsBeforeScope().intValue());
                }
            }

        }
        return startDateTime;
    }


    /**
     * 获取必打卡点的打卡范围结束时间
     */
    private static LocalDateTime getSignRangeEnd(int index, List<MustSignInfoVo> mustSignList,
                                                 ShiftVo shiftVo) {
        // On points end at their after-scope, off points at their end after-scope.
        MustSignInfoVo mustSignInfoVo = mustSignList.get(index);
        LocalDateTime endDateTime = Boolean.TRUE.equals(mustSignInfoVo.getSignOn())
                ? mustSignInfoVo.getStartAfterScope()
                : mustSignInfoVo.getEndAfterScope();
        if (shiftVo == null) {
            return endDateTime;
        }
        // The first point's window ends later by the core start range in minutes.
        if (index == 0) {
            //加上核心开始
            BigDecimal coreStartRange = shiftVo.getCoreStartRange();
            if (coreStartRange != null) {
                endDateTime = endDateTime.plusMinutes(coreStartRange.intValue());
            }
        }
        // With overtime after the shift, the last point's window ends at the overtime end plus the
        // after-scope minutes.
        if (index == mustSignList.size() - 1) {
            LocalDateTime otEndLast = shiftVo.getOtEndLast();
            if (otEndLast != null) {
                endDateTime = otEndLast.plusMinutes(mustSignInfoVo.geteAfterScope().intValue());
            }
        }
        return endDateTime;
    }

    /**
     * 匹配日期是否落在冻结开始与结束日期之间
     */
    private static boolean isFrozenDate(MatchVo matchVo) {
        // A missing start or end means no frozen period; both bounds are inclusive.
        if (Objects.isNull(matchVo.getFrozenStartDate()) || Objects.isNull(matchVo.getFrozenEndDate())) {
            return false;
        }

        boolean startFlag = matchVo.getMatchDate().compareTo(matchVo.getFrozenStartDate()) >= 0;
        boolean endFlag = matchVo.getMatchDate().compareTo(matchVo.getFrozenEndDate()) <= 0;

        return startFlag && endFlag;
    }

    /**
     * Builds the day's bounds: first and last must points, yesterday's and tomorrow's bounds,
     * overtime bounds when enabled, and core work ranges, which read the first and last points set
     * here.
     */
    private static ShiftVo generateShiftVo(MatchTaskVo taskVo, List<MustSignInfoVo> shiftMustSignList, MatchVo matchVo) {
        LocalDateTime shiftFirstDateTime = null;
        LocalDateTime shiftLastDateTime = null;
        if (!CollectionUtils.isEmpty(shiftMustSignList)) {
            shiftFirstDateTime = shiftMustSignList.get(0).getAbsoluteSignUtc();
            shiftLastDateTime = shiftMustSignList.get(shiftMustSignList.size() - 1).getAbsoluteSignUtc();
        }
        ShiftVo shiftVo = new ShiftVo();
        shiftVo.setMustSignFirst(shiftFirstDateTime);
        shiftVo.setMustSignLast(shiftLastDateTime);
        LocalDate preDate = matchVo.getLocalDate().minusDays(1L);
        processPreShift(preDate, taskVo, shiftFirstDateTime, shiftVo, matchVo);
        LocalDate nextDate = matchVo.getLocalDate().plusDays(1L);
        processNextShift(nextDate, taskVo, shiftLastDateTime, shiftVo, matchVo);
        // 加班模式时计算加班时间区间范围
        if (matchVo.getTakeCardRule().isOvertimeTakeCardMode()) {
            CardMatchHelper.getOverTime(matchVo, shiftVo, taskVo);
        }
        // 获取核心工作时间
        setCoreWorkTime(matchVo.getShift(), shiftVo, matchVo);
        return shiftVo;
    }

    /**
     * On a rest day the rest range's start and end act as the first and last bounds; no overtime
     * or core range is computed.
     */
    private static ShiftVo generateOffShiftVo(MatchTaskVo taskVo, MatchVo matchVo, OffRangeVo offRangeVo) {
        LocalDateTime start = offRangeVo.getRangeStart();
        LocalDateTime end = offRangeVo.getRangeEnd();
        ShiftVo shiftVo = new ShiftVo();
        shiftVo.setMustSignFirst(start);
        shiftVo.setMustSignLast(end);
        LocalDate preDate = matchVo.getLocalDate().minusDays(1L);
        processPreShift(preDate, taskVo, start, shiftVo, matchVo);
        LocalDate nextDate = matchVo.getLocalDate().plusDays(1L);
        processNextShift(nextDate, taskVo, end, shiftVo, matchVo);
        return shiftVo;
    }

    /**
     * Core work ("S" details): coreStartRange is minutes from the first must point to core start,
     * coreEndRange minutes from core end to the last must point. Must 09:00 and core start 10:00
     * give 60, widening the first window by an hour.
     */
    private static void setCoreWorkTime(Shift shift, ShiftVo shiftVo, MatchVo matchVo) {
        List<ShiftDetail> details = shift.getShiftDetailList();
        if (CollectionUtils.isEmpty(details)) {
            return;
        }

        List<ShiftDetail> coreWorkList =
                details.stream().filter(detail -> StringUtils.equals(detail.getOutWorkType(), "S")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(coreWorkList)) {
            ShiftDetail coreWorkStart = coreWorkList.get(0);
            LocalDateTime coreStart =
                    CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), coreWorkStart.getRefStartDay(), coreWorkStart.getShiftStartDate());
            LocalDateTime coreStartUtc = coreStart.minusHours(matchVo.getTimeDiff());
            Duration coreStartRange = Duration.between(shiftVo.getMustSignFirst(), coreStartUtc);
            shiftVo.setCoreStartRange(BigDecimal.valueOf(coreStartRange.toMinutes()));

            ShiftDetail coreWorkEnd = coreWorkList.get(coreWorkList.size() - 1);
            LocalDateTime coreEnd =
                    CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), coreWorkEnd.getRefEndDay(), coreWorkEnd.getShiftEndDate());
            LocalDateTime coreEndUtc = coreEnd.minusHours(matchVo.getTimeDiff());
            Duration coreEndRange = Duration.between(coreEndUtc, shiftVo.getMustSignLast());
            shiftVo.setCoreEndRange(BigDecimal.valueOf(coreEndRange.toMinutes()));
        }
    }

    /**
     * Determines yesterday's last must point and last actual punch. The actual punch comes from a
     * manual end tag in tag runs, else yesterday's work end, else yesterday's work start (then
     * flagged as not an off punch), else yesterday's manual end tag.
     */
    private static void processPreShift(LocalDate preDate, MatchTaskVo taskVo, LocalDateTime shiftFirstDateTime, ShiftVo shiftVo,
                                        MatchVo matchVo) {
        // 昨天的最后一个必打卡点,utc+0时间
        LocalDateTime preMustSignLast = getAbsoluteMustSignPoint(preDate, matchVo, shiftVo, true);
        shiftVo.setPreMustSignLast(preMustSignLast);
        LocalDateTime preActualSignLast = null;
        preActualSignLast = getPreActualSignLastFromPointTag(preActualSignLast, taskVo, matchVo, shiftVo, preDate);
        if (null == preActualSignLast) {
            // 根据昨天下班日期的打卡记录取下班打卡时间
            Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
            if (null != workEndMap && null != workEndMap.get(preDate)) {
                preActualSignLast = workEndMap.get(preDate);
            } else {
                // 根据昨天上班日期的打卡记录取上班打卡时间
                Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
                if (null != workStartMap && null != workStartMap.get(preDate)) {
                    preActualSignLast = workStartMap.get(preDate);
                    shiftVo.setPreActualSignLastOff(false);
                }
            }
            if (null == preActualSignLast) {
                // 从点位标记中获取上一个班次的结束点位
                Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
                if (null != tagMap) {
                    Map<String, PointTagLog> map = tagMap.get(preDate);
                    if (null != map) {
                        PointTagLog end = map.get("end");
                        if (null != end) {
                            preActualSignLast = end.getMultiPointUtc();
                        }
                    }
                }
            }
        }
        // 将离今天较近的那个设为最末时间
        if (null == preMustSignLast || (null != preActualSignLast && preActualSignLast.isAfter(preMustSignLast))) {
            // The actual punch is kept only when there is no must point or it is later than the
            // must point.
            shiftVo.setPreActualSignLast(preActualSignLast);
        }
        // Falls back to the day before yesterday when yesterday yields nothing.
        processPreOffShift(shiftVo, taskVo, matchVo);
        // Continuous card: yesterday's last must point equal to today's first marks the first
        // entry as shared.
        if (preMustSignLast != null && shiftFirstDateTime != null && matchVo.getTakeCardRule().isContinueCard()) {
            // 连打模式下判断上一个班次的最后必打卡点与本班次的第一个必打卡点是否相同
            shiftVo.setContinuePre(preMustSignLast.compareTo(shiftFirstDateTime) == 0);
        }
    }

    /**
     * Only manual point-tag runs take yesterday's last punch from the tag; otherwise the passed
     * value is returned unchanged.
     */
    private static LocalDateTime getPreActualSignLastFromPointTag(LocalDateTime preActualSignLast, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo,
                                                                  LocalDate preDate) {
        if (taskVo.isManualPointTag()) {
            // 从点位标记中获取上一个班次的结束点位
            Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
            if (null != tagMap) {
                Map<String, PointTagLog> map = tagMap.get(preDate);
                if (null != map) {
                    PointTagLog end = map.get("end");
                    if (null != end) {
                        preActualSignLast = end.getMultiPointUtc();
                    }
                }
            }
        }
        return preActualSignLast;
    }

    /**
     * With no bound from yesterday, the day before yesterday's work end or start plus one second
     * becomes the lower bound, so isAfter filters still admit a punch at that exact time.
     */
    private static void processPreOffShift(ShiftVo shiftVo, MatchTaskVo taskVo, MatchVo matchVo) {
        if (null == shiftVo.getPreMustSignLast() && null == shiftVo.getPreActualSignLast()) {
            // 根据前天下班日期的打卡记录取下班打卡时间
            Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
            LocalDate beforePreDate = matchVo.getLocalDate().minusDays(2L);
            LocalDateTime beforePreActualSignLast = null;
            if (null != workEndMap && null != workEndMap.get(beforePreDate)) {
                beforePreActualSignLast = workEndMap.get(beforePreDate);
            } else {
                // 根据上上一天上班日期的打卡记录取上班打卡时间
                Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
                if (null != workStartMap && null != workStartMap.get(beforePreDate)) {
                    beforePreActualSignLast = workStartMap.get(beforePreDate);
                }
            }
            if (null != beforePreActualSignLast) {
                shiftVo.setPreActualSignLast(beforePreActualSignLast.plusSeconds(1L));
            }
        }
    }

    /**
     * Mirror: with no bound from tomorrow, the day after tomorrow's work start or end minus one
     * second becomes the upper bound.
     */
    private static void processNextOffShift(ShiftVo shiftVo, MatchTaskVo taskVo, MatchVo matchVo) {
        if (null == shiftVo.getNextMustSignFirst() && null == shiftVo.getNextActualSignFirst()) {
            LocalDate afterNextDate = matchVo.getLocalDate().plusDays(2L);
            LocalDateTime afterNextActualSignFirst = null;
            // 根据后天上班日期的打卡记录取上班打卡时间
            Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != workStartMap && null != workStartMap.get(afterNextDate)) {
                afterNextActualSignFirst = workStartMap.get(afterNextDate);
            } else {
                // 根据下下一天下班日期的打卡记录取下班打卡时间
                Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
                if (null != workEndMap && null != workEndMap.get(afterNextDate)) {
                    afterNextActualSignFirst = workEndMap.get(afterNextDate);
                }
            }
            if (null != afterNextActualSignFirst) {
                shiftVo.setNextActualSignFirst(afterNextActualSignFirst.minusSeconds(1L));
            }
        }
    }

    /**
     * Mirror of processPreShift for tomorrow's first must point and first actual punch, preferring
     * tomorrow's work start over its work end (then flagged as not an on punch).
     */
    private static void processNextShift(LocalDate nextDate, MatchTaskVo taskVo, LocalDateTime shiftLastDateTime, ShiftVo shiftVo,
                                         MatchVo matchVo) {
        // 明天的第一个必打卡点,utc+0时间
        LocalDateTime nextMustSignFirst = getAbsoluteMustSignPoint(nextDate, matchVo, shiftVo, false);
        shiftVo.setNextMustSignFirst(nextMustSignFirst);
        LocalDateTime nextActualSignFirst = null;
        nextActualSignFirst = getNextActualSignFirstFromPointTag(nextActualSignFirst, taskVo, matchVo, shiftVo, nextDate);
        if (null == nextActualSignFirst) {
            // 根据明天上班日期的打卡记录取上班打卡时间
            Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != workStartMap && null != workStartMap.get(nextDate)) {
                nextActualSignFirst = workStartMap.get(nextDate);
            } else {
                // 根据明天下班日期的打卡记录取下班打卡时间
                Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
                if (null != workEndMap && null != workEndMap.get(nextDate)) {
                    nextActualSignFirst = workEndMap.get(nextDate);
                    shiftVo.setNextActualSignFirstOn(false);
                }
            }
            if (null == nextActualSignFirst) {
                // 从点位标记中获取下一个班次的开始点位
                Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
                if (null != tagMap) {
                    Map<String, PointTagLog> map = tagMap.get(nextDate);
                    if (null != map) {
                        PointTagLog start = map.get("start");
                        if (null != start) {
                            nextActualSignFirst = start.getMultiPointUtc();
                        }
                    }
                }
            }
        }
        // 将离当天较近的那个设为最早时间
        if (null == nextMustSignFirst || (null != nextActualSignFirst && nextActualSignFirst.isBefore(nextMustSignFirst))) {
            // The actual punch is kept only when there is no must point or it is earlier than the
            // must point.
            shiftVo.setNextActualSignFirst(nextActualSignFirst);
        }
        processNextOffShift(shiftVo, taskVo, matchVo);
        // Continuous card: tomorrow's first must point equal to today's last marks the last entry
        // as shared.
        if (nextMustSignFirst != null && shiftLastDateTime != null && matchVo.getTakeCardRule().isContinueCard()) {
            // 连打模式下判断下一个班次的第一个必打卡点与传入的本班次打卡点是否相同
            shiftVo.setContinueNext(nextMustSignFirst.compareTo(shiftLastDateTime) == 0);
        }
    }

    private static LocalDateTime getNextActualSignFirstFromPointTag(LocalDateTime nextActualSignFirst, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo,
                                                                    LocalDate nextDate) {
        if (taskVo.isManualPointTag()) {
            // 从点位标记中获取下一个班次的开始点位
            Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
            if (null != tagMap) {
                Map<String, PointTagLog> map = tagMap.get(nextDate);
                if (null != map) {
                    PointTagLog start = map.get("start");
                    if (null != start) {
                        nextActualSignFirst = start.getMultiPointUtc();
                    }
                }
            }
        }
        return nextActualSignFirst;
    }

    /**
     * Returns the last must point of yesterday or the first of tomorrow in UTC, also storing it on
     * the ShiftVo; null without that shift, its rule or any must point.
     */
    private static LocalDateTime getAbsoluteMustSignPoint(LocalDate calculateDate, MatchVo matchVo, ShiftVo shiftVo, boolean isUpShift) {
        LocalDateTime absoluteMustSignPoint;
        // 先取得上一个或下一个班次的必打卡点绝对时间
        List<MustSignInfoVo> mustSignInfoList;
        if (isUpShift) {
            Shift preShift = matchVo.getPreShift();
            // No neighbour shift or rule means no bound on that side.
            if (HRObjectUtils.isEmpty(preShift) || HRObjectUtils.isEmpty(preShift.getTakeCardRule())) {
                return null;
            }
            List<ShiftDetail> details = preShift.getShiftDetailList();
            mustSignInfoList = CardMatchHelper.getShiftMustSignList(details, preShift.getTakeCardRule().getTimeSeqList(), calculateDate);
            for (MustSignInfoVo info : mustSignInfoList) {
                // Each side uses its own day's time difference.
                info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(matchVo.getPreTimeDiff()));
                info.setTimeDiff(matchVo.getPreTimeDiff());
            }
        } else {
            Shift nextShift = matchVo.getNextShift();
            if (HRObjectUtils.isEmpty(nextShift) || HRObjectUtils.isEmpty(nextShift.getTakeCardRule())) {
                return null;
            }
            List<ShiftDetail> details = nextShift.getShiftDetailList();
            mustSignInfoList = CardMatchHelper.getShiftMustSignList(details, nextShift.getTakeCardRule().getTimeSeqList(), calculateDate);
            for (MustSignInfoVo info : mustSignInfoList) {
                info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(matchVo.getNextTimeDiff()));
                info.setTimeDiff(matchVo.getNextTimeDiff());
            }
        }
        // 上一个班次取最后一个必打卡点,下一个班次取第一个必打卡点
        if (!CollectionUtils.isEmpty(mustSignInfoList)) {
            MustSignInfoVo mustSignInfoVo = mustSignInfoList.get(isUpShift ? mustSignInfoList.size() - 1 : 0);
            absoluteMustSignPoint = mustSignInfoVo.getAbsoluteSignUtc();
            if (isUpShift) {
                shiftVo.setPreMustSignLast(absoluteMustSignPoint);
            } else {
                shiftVo.setNextMustSignFirst(absoluteMustSignPoint);
            }
            return absoluteMustSignPoint;
        }
        return null;
    }

    /**
     * Builds check cards for rest segments: the i-th "B" shift detail pairs with the i-th
     * configuration row of class-time type "2", and rows with validation on get an entry.
     */
    private static void processCheckCard(MultiCard multiCard, MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList) {
        List<ShiftDetail> details = matchVo.getShift().getShiftDetailList();
        List<ShiftDetail> restShiftDetail =
                details.stream().filter(element -> StringUtils.equals(element.getOutWorkType(), "B")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(restShiftDetail)) {
            return;
        }
        // 处理取卡规则中的校验卡配置
        Long takeCardRuleBoId = matchVo.getShift().getTakeCardRule().getId();
        List<DynamicObject> takeCardRules = taskVo.getRuleMap().get(takeCardRuleBoId);
        DynamicObject takeCardRule = SignCardCommonService.getDyDate(takeCardRules, matchVo.getMatchDate(), true);
        // Config id 0 means the rule version has no take-card configuration.
        long configBoId = takeCardRule.getLong("takecardconfig.id");
        if (configBoId == 0) {
            LOG.warn("取卡匹配任务,处理校验卡未找到取卡配置");
            return;
        }
        List<DynamicObject> cardConfigs = taskVo.getRuleConfigMap().get(configBoId);
        DynamicObject takeCardConfig = SignCardCommonService.getDyDate(cardConfigs, matchVo.getMatchDate(), true);
        if (null == takeCardConfig) {
            LOG.warn("取卡匹配任务,处理校验卡未找到取卡配置");
            return;
        }
        List<DynamicObject> takeCardConfigRest = takeCardConfig.getDynamicObjectCollection("entryentity").stream()
                .filter(e -> HRStringUtils.equalsIgnoreCase(e.getString("classtimetype"), "2"))
                .collect(Collectors.toList());
        // 排班的休息段跟取卡配置中休息的个数不一致,则跳过
        if (CollectionUtils.isEmpty(takeCardConfigRest) || restShiftDetail.size() != takeCardConfigRest.size()) {
            return;
        }
        List<DynamicObject> needCheckList =
                takeCardConfigRest.stream().filter(element -> element.getBoolean("isopenvalid")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(needCheckList)) {
            return;
        }
        CheckCard checkCard = new CheckCard();
        checkCard.setAttPersonId(matchVo.getAttPersonId());
        checkCard.setAttFileId(matchVo.getAttFileId());
        checkCard.setAttFileBoId(matchVo.getAttFileBoId());
        checkCard.setWeek(matchVo.getWeek());
        checkCard.setDateTypeId(matchVo.getDateTypeId());
        checkCard.setOrgId(matchVo.getOrgId());
        checkCard.setAttCard(matchVo.getAttCardNo());
        checkCard.setShiftDate(matchVo.getLocalDate());
        checkCard.setShiftId(matchVo.getShift().getId());
        List<CheckCardEntry> entryList = new ArrayList<>(needCheckList.size());
        // Every rest detail advances the index, but only rows with validation on produce entries.
        for (int i = 0; i < restShiftDetail.size(); i++) {
            ShiftDetail detail = restShiftDetail.get(i);
            DynamicObject rest = takeCardConfigRest.get(i);
            if (rest.getBoolean("isopenvalid")) {
                CheckCardEntry entry = new CheckCardEntry();
                entry.setPointDesc(detail.getShiftPeriodId());
                LocalDateTime restStartDateTime =
                        CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), detail.getRefStartDay(), detail.getShiftStartDate());
                // Rest segment bounds converted to UTC with the day's time difference.
                LocalDateTime restStartUtc = restStartDateTime.minusHours(matchVo.getTimeDiff());
                LocalDateTime restEndDateTime =
                        CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), detail.getRefEndDay(), detail.getShiftEndDate());
                LocalDateTime restEndUtc = restEndDateTime.minusHours(matchVo.getTimeDiff());
                // 从打卡记录中取休息段内的校验卡
                if (!CollectionUtils.isEmpty(signCardList)) {
                    entry = fillCheckCard(entry, signCardList, multiCard, restStartUtc, restEndUtc, matchVo);
                }
                entryList.add(entry);
            }
        }
        checkCard.setEntryList(entryList);
        taskVo.getCheckCardSet().add(checkCard);
    }

    /**
     * Takes the first punch inside the rest segment, inclusive at both ends, that was not used by
     * a multi-card entry with the same UTC time and source.
     */
    private static CheckCardEntry fillCheckCard(CheckCardEntry entry, List<SignCard> signCardList, MultiCard multiCard, LocalDateTime restStartUtc,
                                                LocalDateTime restEndUtc, MatchVo matchVo) {

        LocalDate localDate = matchVo.getLocalDate();
        for (SignCard signCard : signCardList) {
            LocalDateTime signPointUtc = signCard.getSignPointUtc();
            long sourceId = signCard.getSource();
            if (restStartUtc.compareTo(signPointUtc) <= 0 && signPointUtc.compareTo(restEndUtc) <= 0) {
                List<MultiCardEntry> entries = multiCard.getEntryList();
                // 判断该卡是否已作为多点卡使用
                boolean legal = true;
                for (MultiCardEntry multiCardEntry : entries) {
                    if (null != multiCardEntry.getMultiPointUtc() && multiCardEntry.getMultiPointUtc().isEqual(signPointUtc)
                            && null != multiCardEntry.getSourceId() && sourceId == multiCardEntry.getSourceId()) {
                        legal = false;
                        break;
                    }
                }
                if (!legal) {
                    continue;
                }
                entry.setTimeZoneId(signCard.getTimeZoneId());
                entry.setCheckPoint(signCard.getSignPoint());
                entry.setCheckPointUtc(signPointUtc);
                entry.setSource(signCard.getSource());
                entry.setAccessTag(signCard.getAccessTag());
                entry.setDeviceId(signCard.getDeviceId());
                entry.setSignCardId(signCard.getId());
                String pointTag = CardMatchHelper.getPointTag(signCard.getSignPointUtc(), localDate, matchVo.getTimeDiff());
                entry.setPointTag(pointTag);
                entry.setPresetBiz1(signCard.getPresetBiz1());
                entry.setPresetBiz2(signCard.getPresetBiz2());
                // Only one check punch per rest segment.
                break;
            }
        }
        return entry;
    }

    /**
     * Copies a punch into an entry; the point tag is computed only when the day is known.
     */
    private static void fillMultiCard(SignCard signCard, MultiCardEntry entry, MatchVo matchVo) {
        LocalDateTime signPointUtc = signCard.getSignPointUtc();

        entry.setEffectivePoint(signCard.getSignPoint());
        entry.setSourceId(signCard.getSource());
        entry.setDeviceId(signCard.getDeviceId());
        entry.setAccessTag(signCard.getAccessTag());
        // 有效打卡点
        entry.setMultiPointUtc(signPointUtc);
        entry.setTimeZoneId(signCard.getTimeZoneId());
        entry.setPresetBiz1(signCard.getPresetBiz1());
        entry.setPresetBiz2(signCard.getPresetBiz2());
        if (signCard.getId() != null) {
            entry.setSignCardId(signCard.getId());
        }
        entry.setApplyReasonId(signCard.getApplyReasonId());
        //字段pointtag
        if (matchVo.getLocalDate() != null) {
            String pointTag = CardMatchHelper.getPointTag(signPointUtc, matchVo.getLocalDate(), matchVo.getTimeDiff());
            entry.setPointTag(pointTag);
        }
    }

    /**
     * Picks the punch closest to the must point in seconds; equal distances collect and the
     * equal-distance rule decides. Must 09:00 with 08:50 and 09:10: both 600 seconds, "1" gives
     * 08:50, anything else 09:10.
     */
    private static SignCard getRecentPoint(List<SignCard> signCardList, String takeCardSameLen,
                                           LocalDateTime mustSignPoint) {
        if (signCardList.size() == 1) {
            return signCardList.get(0);
        }

        long distance = 0;
        List<SignCard> result = new ArrayList<>(2);
        result.add(signCardList.get(0));
        // Both times are read with the same UTC offset, so the difference is just the seconds
        // between them.
        distance = Math.abs(signCardList.get(0).getSignPointUtc().toInstant(ZoneOffset.UTC).getEpochSecond() - mustSignPoint.toInstant(ZoneOffset.UTC).getEpochSecond());

        for (int i = 1; i < signCardList.size(); ++i) {
            SignCard signCard = signCardList.get(i);
            long currentDistance = Math.abs(signCard.getSignPointUtc().toInstant(ZoneOffset.UTC).getEpochSecond() - mustSignPoint.toInstant(ZoneOffset.UTC).getEpochSecond());
            if (distance < currentDistance) {
                continue;
            } else if (distance > currentDistance) {
                distance = currentDistance;
                result.clear();
                result.add(signCard);
            } else {
                result.add(signCard);
            }
        }
        if (result.size() == 1) {
            return result.get(0);
        }
        //基础设置参数takeCardSameLen 取卡时间差相同时取卡规则 1：取第一个，否则取最后一个；
        return (HRStringUtils.equals("1", takeCardSameLen)) ? result.get(0) : result.get(result.size() - 1);
    }

    /**
     * 获取前一打卡点（有效）
     */
    private static LocalDateTime getPreviousEffectiveSignPoint(MatchTaskVo taskVo, List<MultiCardEntry> entryList, MatchVo matchVo,
                                                               ShiftVo shiftVo, int index) {
        // The latest earlier entry of this day with an effective point is the primary lower bound;
        // the index check makes the first entry skip this step.
        List<MultiCardEntry> effectiveCardDataList = entryList.stream()
                .filter(entry -> !HRObjectUtils.isEmpty(entry.getEffectivePoint()) && index > 0 && entryList.indexOf(entry) < index)
                .collect(Collectors.toList());
        // 1.上一必打卡点
        if (!CollectionUtils.isEmpty(effectiveCardDataList)) {
            return effectiveCardDataList.get(effectiveCardDataList.size() - 1).getMultiPointUtc();
        }
        // 2.上一有效打卡数据
        if (null == shiftVo) {
            return null;
        }
        LocalDateTime previousEffectiveSignPoint = shiftVo.getPreActualSignLast();
        TakeCardRule rule = matchVo.getTakeCardRule();
        LocalDateTime prePointTag = null;
        // Yesterday's manual end tag counts only between yesterday's last must point and today's
        // first must point.
        Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
        if (null != tagMap) {
            LocalDate preDate = matchVo.getLocalDate().minusDays(1L);
            Map<String, PointTagLog> map = tagMap.get(preDate);
            if (null != map) {
                PointTagLog end = map.get("end");
                if (null != end && null != end.getMultiPointUtc() && (!end.getMultiPointUtc().isAfter(shiftVo.getMustSignFirst())
                        && (null == shiftVo.getPreMustSignLast() || !end.getMultiPointUtc().isBefore(shiftVo.getPreMustSignLast())))) {
                    prePointTag = end.getMultiPointUtc();
                }
            }
        }
        // 前一天有取卡点且不允许取卡共用
        boolean notShare = !(previousEffectiveSignPoint == null || rule != null && rule.isCardShare());
        // Without sharing: the tag if not after the first entry's must point, else yesterday's
        // must point; or the actual punch if before that must point, else yesterday's must point.
        if (notShare) {
            if (null != prePointTag) {
                return !prePointTag.isAfter(entryList.get(0).getMustPointUtc()) ? prePointTag : shiftVo.getPreMustSignLast();
            } else {
                return previousEffectiveSignPoint.isBefore(entryList.get(0).getMustPointUtc()) ? previousEffectiveSignPoint : shiftVo.getPreMustSignLast();
            }

        } else if (rule != null && rule.isCardShare() && previousEffectiveSignPoint != null) {
            // 允许取卡共用
            if (shiftVo.isPreActualSignLastOff()) {
                // With sharing, an off punch bound moves back one second so the strict isAfter
                // filter admits that same punch: 18:00:00 becomes 17:59:59. Otherwise the later of
                // the bound and yesterday's must point is used.
                previousEffectiveSignPoint = previousEffectiveSignPoint.minusSeconds(1);
            } else if (null != shiftVo.getPreMustSignLast() && shiftVo.getPreMustSignLast().isAfter(previousEffectiveSignPoint)) {
                previousEffectiveSignPoint = shiftVo.getPreMustSignLast();
            }
            return previousEffectiveSignPoint;
        }
        return null;
    }

    /**
     * 获取前一打卡点（有效）
     */
    private static LocalDateTime getPreviousEffectiveSignPoint(MatchVo matchVo, ShiftVo shiftVo) {
        // Once-card variant: without sharing yesterday's actual punch is the exclusive bound; with
        // sharing one second earlier so that punch can be reused.
        if (shiftVo != null) {
            LocalDateTime previousEffectiveSignPoint = shiftVo.getPreActualSignLast();
            TakeCardRule rule = matchVo.getTakeCardRule();
            // 前一天有取卡点且不允许取卡共用
            boolean notShare = !(previousEffectiveSignPoint == null || rule != null && rule.isCardShare());
            if (notShare) {
                return previousEffectiveSignPoint;
            } else if (rule != null && rule.isCardShare() && previousEffectiveSignPoint != null) {
                // 允许取卡共用
                previousEffectiveSignPoint = previousEffectiveSignPoint.minusSeconds(1);
                return previousEffectiveSignPoint;
            }
        }
        return null;
    }

    /**
     * Absolute local time of a shift boundary widened by the first sequence's before-scope or the
     * last sequence's after-scope in minutes; no sequences means no widening.
     */
    private static LocalDateTime getSpecificDateTime(LocalDate date, String refChar, int time,
                                                     List<TimeSeq> timeSeqList, boolean isCardStart) {
        LocalDateTime standardSignPoint = CardMatchHelper.getAbsoluteDateTime(date, refChar, time);
        if (!timeSeqList.isEmpty()) {
            //前一日:需把可打卡点设置为班制有效时间起点减前宽限时间
            if (isCardStart) {
                int minute = timeSeqList.get(0).getStartBeforeScope();
                standardSignPoint = standardSignPoint.minusMinutes(minute);
            } else {
                int minute = timeSeqList.get(timeSeqList.size() - 1).getEndAfterScope();
                standardSignPoint = standardSignPoint.plusMinutes(minute);
            }
        }
        return standardSignPoint;
    }

    /**
     * Search start from the shift's start boundary, converted to UTC. Overtime starting before the
     * first must point moves it to the overtime start minus the before-scope; otherwise the
     * overtime start is cleared so getSignRangeStart ignores it.
     */
    private static LocalDateTime getSearchCardBeginPoint(MatchVo matchVo, List<TimeSeq> timeSeqList, ShiftVo shiftVo, Shift shift) {
        String lastRefStartDay = shift.getLastRefStartDay();
        int lastShiftStartDate = shift.getLastShiftStartDate();
        LocalDateTime beginTime = getSpecificDateTime(matchVo.getLocalDate(), lastRefStartDay, lastShiftStartDate, timeSeqList, true);
        beginTime = beginTime.minusHours(matchVo.getTimeDiff());
        LocalDateTime otStartFirst = shiftVo.getOtStartFirst();
        LocalDateTime mustSignFirst = shiftVo.getMustSignFirst();
        if (otStartFirst != null && mustSignFirst.compareTo(otStartFirst) > 0) {
            beginTime = otStartFirst.minusMinutes(timeSeqList.get(0).getStartBeforeScope());
        } else {
            shiftVo.setOtStartFirst(null);
        }
        return beginTime;
    }

    /**
     * Mirror for the search end; an overtime end not after the last must point is cleared so
     * getSignRangeEnd ignores it.
     */
    private static LocalDateTime getSearchCardEndPoint(MatchVo matchVo, List<TimeSeq> timeSeqList, ShiftVo shiftVo, Shift shift) {
        String lastRefEndDay = shift.getLastRefEndDay();
        int lastShiftEndDate = shift.getLastShiftEndDate();
        LocalDateTime endTime = getSpecificDateTime(matchVo.getLocalDate(), lastRefEndDay, lastShiftEndDate, timeSeqList, false);
        endTime = endTime.minusHours(matchVo.getTimeDiff());
        LocalDateTime otEndLast = shiftVo.getOtEndLast();
        LocalDateTime mustSignLast = shiftVo.getMustSignLast();
        if (otEndLast != null && mustSignLast.compareTo(otEndLast) < 0) {
            endTime = otEndLast.plusMinutes(timeSeqList.get(timeSeqList.size() - 1).getEndAfterScope());
        } else {
            shiftVo.setOtEndLast(null);
        }
        return endTime;
    }

    /**
     * 获取后一打卡点（有效）
     */
    private static LocalDateTime getNextEffectiveSignPoint(MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo) {
        // Upper bound for today's punches from tomorrow: null when tomorrow yields nothing or when
        // sharing applies without an actual punch.
        if (!HRObjectUtils.isEmpty(shiftVo)) {
            TakeCardRule rule = matchVo.getTakeCardRule();
            // 下一班次有效打卡/下一班次可打卡时间是否有打卡点 如果有取班次里面取
            LocalDateTime nextEffectiveSignPoint = shiftVo.getNextActualSignFirst();
            // Tomorrow's manual start tag between today's last must point and tomorrow's first.
            LocalDateTime nextSignPointTag=getNextShiftPointTag(nextEffectiveSignPoint, taskVo, matchVo, shiftVo);
            // 下一班次有取卡点且不允许取卡共用
            boolean notShare = !((nextEffectiveSignPoint == null && nextSignPointTag == null) || rule != null && rule.isCardShare());
            // Without sharing: a tag not before today's last must point, else tomorrow's must
            // point; or the actual punch if after today's last must point, else tomorrow's must
            // point.
            if (notShare) {
                LocalDateTime last = matchVo.getShiftMustSignList().get(matchVo.getShiftMustSignList().size() - 1).getAbsoluteSignUtc();
                // 下班次有打卡点结转记录
                if (null != nextSignPointTag) {
                    return !nextSignPointTag.isBefore(last) ? nextSignPointTag : shiftVo.getNextMustSignFirst();
                } else {
                    return nextEffectiveSignPoint.isAfter(last) ? nextEffectiveSignPoint : shiftVo.getNextMustSignFirst();
                }

            } else if (rule != null && rule.isCardShare() && nextEffectiveSignPoint != null) {
                // 下一班次有取卡点且允许取卡共用
                return nextEffectiveSignPoint.plusSeconds(1);
            }
        }
        return null;
    }

    /**
     * Returns tomorrow's manual "start" tag time when it lies between today's last must point and
     * tomorrow's first must point, both inclusive.
     */
    private static LocalDateTime getNextShiftPointTag(LocalDateTime nextEffectiveSignPoint, MatchTaskVo taskVo,
                                                      MatchVo matchVo, ShiftVo shiftVo) {
        Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
        if (null != tagMap) {
            LocalDate nextDate = matchVo.getLocalDate().plusDays(1L);
            Map<String, PointTagLog> map = tagMap.get(nextDate);
            if (null != map) {
                PointTagLog start = map.get("start");
                if (null != start && null != start.getMultiPointUtc() && (!start.getMultiPointUtc().isBefore(shiftVo.getMustSignLast())
                        && (null == shiftVo.getNextMustSignFirst() || !start.getMultiPointUtc().isAfter(shiftVo.getNextMustSignFirst())))) {
                    return start.getMultiPointUtc();
                }
            }
        }
        return null;
    }

    /**
     * Trial variant: only first and last must points and core ranges, no neighbour or overtime
     * bounds.
     */
    private static ShiftVo generateShiftVo(List<MustSignInfoVo> shiftMustSignList, MatchVo matchVo) {
        LocalDateTime shiftFirstDateTime = null;
        LocalDateTime shiftLastDateTime = null;
        if (!CollectionUtils.isEmpty(shiftMustSignList)) {
            // 取第一个必打和最后一个必打卡点
            shiftFirstDateTime = shiftMustSignList.get(0).getAbsoluteSignUtc();
            shiftLastDateTime = shiftMustSignList.get(shiftMustSignList.size() - 1).getAbsoluteSignUtc();
        }
        ShiftVo shiftVo = new ShiftVo();
        shiftVo.setMustSignFirst(shiftFirstDateTime);
        shiftVo.setMustSignLast(shiftLastDateTime);
        setCoreWorkTime(matchVo.getShift(), shiftVo, matchVo);
        return shiftVo;
    }

    /**
     * Trial matching with no task context: the time difference is zero so UTC equals local time,
     * and only this shift's must points and core ranges bound the punches.
     */
    public static List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCardList,
                                                           Shift shift,
                                                           TakeCardRule takeCardRule,
                                                           LocalDate matchDate) {
        // A missing shift gives an empty result.
        if (shift == null) {
            return new ArrayList<>();
        }

        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        List<MustSignInfoVo> shiftMustSignList = CardMatchHelper
                .getShiftMustSignList(shiftDetailList, takeCardRule.getTimeSeqList(), matchDate);

        // With zero time difference the UTC point equals the absolute point.
        for (MustSignInfoVo mustSignInfoVo : shiftMustSignList) {
            mustSignInfoVo.setAbsoluteSignUtc(mustSignInfoVo.getAbsoluteSign());
        }
        MatchVo matchVo = new MatchVo();
        matchVo.setTimeDiff(0);
        matchVo.setPreTimeDiff(0);
        matchVo.setNextTimeDiff(0);
        matchVo.setShift(shift);
        matchVo.setShiftMustSignList(shiftMustSignList);
        matchVo.setLocalDate(matchDate);

        ShiftVo shiftVo = generateShiftVo(shiftMustSignList, matchVo);

        List<MultiCardEntryDTO> entryList = initMultiCardEntryForTrial(matchVo);

        return matchEffectiveCard(entryList, matchVo, signCardList, shiftVo);
    }

    /**
     * With no punches the trial entries are returned with their must points; otherwise a new list
     * is returned whose entries carry only the effective point in entry order.
     */
    private static List<MultiCardEntryDTO> matchEffectiveCard(List<MultiCardEntryDTO> entryList, MatchVo matchVo, List<SignCardDTO> signCardList,
                                                              ShiftVo shiftVo) {

        if (CollectionUtils.isEmpty(signCardList)) {
            return entryList;
        }

        List<SignCard> signCards = new ArrayList<>(signCardList.size());

        for (SignCardDTO signCardDTO : signCardList) {
            SignCard signCard = new SignCard();
            // Sign point and UTC point come from the same instant in the default zone, consistent
            // with the zero time difference.
            signCard.setSignPointUtc(signCardDTO.getSignDateTimeUtc().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());
            signCard.setSignPoint(signCardDTO.getSignDateTimeUtc().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());

            signCards.add(signCard);
        }

        List<MultiCardEntry> multiCardEntries = new ArrayList<>(entryList.size());
        for (MultiCardEntryDTO multiCardEntryDTO : entryList) {
            MultiCardEntry multiCardEntry = new MultiCardEntry();
            multiCardEntry.setAttPersonId(matchVo.getAttPersonId());
            multiCardEntry.setMatchDate(matchVo.getLocalDate());
            multiCardEntry.setMustPoint(multiCardEntryDTO.getMustPoint().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());
            multiCardEntry.setMustPointUtc(multiCardEntryDTO.getMustPointUtc().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());
            multiCardEntry.setPointDescId(multiCardEntryDTO.getPointDescId());
            multiCardEntries.add(multiCardEntry);
        }

        for (MultiCardEntry entry : multiCardEntries) {
            int index = multiCardEntries.indexOf(entry);
            // A fresh MatchTaskVo is passed because no task data exists here, with no next
            // effective point.
            List<SignCard> legalSignCards = getLegalSignCards(new MatchTaskVo(), shiftVo, entry, multiCardEntries, signCards, matchVo, null);
            List<MustSignInfoVo> mustSignInfoList = matchVo.getShiftMustSignList();
            MustSignInfoVo info = mustSignInfoList.get(index);

            // 寻卡范围
            LocalDateTime startDateTime = getSignRangeStart(index, mustSignInfoList, shiftVo);
            LocalDateTime endDateTime = getSignRangeEnd(index, mustSignInfoList, shiftVo);
            final List<SignCard> finalSignCards = legalSignCards.stream()
                    .filter(sign -> (startDateTime.isBefore(sign.getSignPointUtc()) && endDateTime.isAfter(sign.getSignPointUtc()))
                            || startDateTime.equals(sign.getSignPointUtc())
                            || endDateTime.equals(sign.getSignPointUtc()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(finalSignCards)) {
                continue;
            }

            boolean isSignOn = info.getSignOn();
            final List<SignCard> collect = finalSignCards.stream()
                    .filter(sign -> isSignOn ? !StringUtils.equals("off", sign.getAccessTag()) : !StringUtils.equals("on", sign.getAccessTag()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                continue;
            }

            fillMultiCardByTakeCardRule(info, collect, entry, matchVo);
        }

        // Result entries follow the order of the must points; an unmatched entry has no effective
        // point.
        int size = multiCardEntries.size();
        List<MultiCardEntryDTO> result = new ArrayList<>(size);
        Iterator<MultiCardEntry> iterator = multiCardEntries.iterator();
        while (iterator.hasNext()) {
            MultiCardEntry entry = iterator.next();
            MultiCardEntryDTO multiCardEntry = new MultiCardEntryDTO();
            if (null != entry.getMultiPointUtc()) {
                multiCardEntry.setEffectivePoint(Date.from(entry.getMultiPointUtc().atZone(ZoneId.systemDefault()).toInstant()));
            }
            result.add(multiCardEntry);
        }
        return result;
    }

    /**
     * 获取打卡人员当前的时区信息
     */
    private static TimeZoneVo getTimeDiff(MatchTaskVo taskVo, LocalDate date, MatchVo matchVo) {
        // Returns the first time-zone version of the file whose bsed..bsled range contains the
        // date inclusive; null when none does.
        List<DynamicObject> entry = taskVo.getTimeZoneMap().get(matchVo.getAttFileBoId());
        if (CollectionUtils.isEmpty(entry)) {
            LOG.info("取卡匹配任务,考勤人[{}]在考勤日期[{}]不存在考勤档案的时区信息", matchVo.getAttPersonId(), date);
            return null;
        }
        for (DynamicObject timeZone : entry) {
            LocalDate start = timeZone.getDate("bsed").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate end = timeZone.getDate("bsled").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            int timeDiff = timeZone.getInt("tz.timedif");
            if (start == null || start.compareTo(date) > 0 || end == null || end.compareTo(date) < 0) {
                continue;
            }
            TimeZoneVo vo = new TimeZoneVo();
            vo.setTimeDiff(timeDiff);
            vo.setTimeZoneId(timeZone.getLong("tz.id"));
            return vo;
        }
        return null;
    }

    /**
     * Logs elapsed milliseconds at warn level so step timings show under the default log
     * threshold.
     */
    private void costLog(String str, long start) {
        long now = new Date().getTime();
        LOG.warn("cardmatch, step[{}], cost[{}]ms", str, now - start);
    }

}
