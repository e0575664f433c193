package kd.wtc.wtpm.business.cardmatch;

import com.google.common.collect.Sets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin;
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
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {
    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    @Override
    public void batchCardMatch(WTCTaskParam taskParams) {
        LOG.info("cardmatch,start....");
        long batchMatch = new Date().getTime();
        MatchTaskVo taskVo = (MatchTaskVo) beforeBatchCardMatch(taskParams);
        // no attendance files found: nothing to match
        if (taskVo != null) {
            doBatchCardMatch(taskVo);
        }
        costLog("batchMatch", batchMatch);
        LOG.info("cardmatch,end....");
    }

    @Override
    protected TaskVo beforeBatchCardMatch(WTCTaskParam taskParams) {
        MatchTaskVo taskVo = new MatchTaskVo();
        taskVo.setStartTime(new Date());
        String type = taskParams.getTaskSource();
        if (WTCSource.MANUAL.code.equals(type) || WTCSource.SCHEDULE.code.equals(type) || WTCSource.BATCH_AD.getCode().equals(type)) {
            taskVo.setDistributed(true);
            taskVo.setTaskId(taskParams.getMainTaskId());
            taskVo.setSubTaskId(taskParams.getTaskId());
        }
        Date startDate = WTCDateUtils.str2Date(String.valueOf((Object) taskParams.getParam("startDate")), "yyyy-MM-dd HH:mm:ss");
        Date endDate = WTCDateUtils.str2Date(String.valueOf((Object) taskParams.getParam("endDate")), "yyyy-MM-dd HH:mm:ss");
        taskVo.setStartDate(startDate);
        taskVo.setEndDate(endDate);
        taskVo.setStart(WTCDateUtils.toLocalDate(startDate));
        taskVo.setEnd(WTCDateUtils.toLocalDate(endDate));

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

    private TaskVo fillTaskVo(MatchTaskVo taskVo){
        TaskSummaryVo summary = new TaskSummaryVo();
        Set<Long> attPersonIds = taskVo.getAttPersonIds();
        Map<Long, List<DynamicObject>> personAttFileMap = new HashMap<>(attPersonIds.size());
        String queryFields = "boid,attperson.id,bsed,bsled,enddate,id,org.id,atttag.attendstatus,affiliateadminorg.id,wtteinfo.frozenstartdate,wtteinfo.frozenenddate,usablestatus";
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setqFilter(new QFilter("bsed", "<=", taskVo.getEndDate()).and("bsled", ">=", taskVo.getStartDate()));
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setProperties(queryFields);
        queryParam.setSetBoIds(taskVo.getAttFileBoIds());
        queryParam.setAttStatus(null);
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));

        long attFileQuery = new Date().getTime();
        List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
            costLog("attFileQuery", attFileQuery);
        if(CollectionUtils.isEmpty(attFileList)){
            LOG.warn("cardmatch,taskId = {},未找到考勤档案", taskVo.getTaskId());
            return null;
        }

        Set<Long> attFileBoIds = new HashSet<>(attFileList.size());
        for(DynamicObject attFile: attFileList){
            attFileBoIds.add(attFile.getLong("boid"));
            List<DynamicObject> affFiles = personAttFileMap.get(attFile.getLong("attperson.id"));
            if(CollectionUtils.isEmpty(affFiles)){
                List<DynamicObject> fileList = new ArrayList<>(1);
                fileList.add(attFile);
                personAttFileMap.put(attFile.getLong("attperson.id"), fileList);
            }else{
                affFiles.add(attFile);
                personAttFileMap.put(attFile.getLong("attperson.id"), affFiles);
            }
        }
        summary.setAttFileBoIds(attFileBoIds);
        summary.setAttPersonIds(taskVo.getAttPersonIds());
        taskVo.setSummary(summary);
        taskVo.setPersonAttFileMap(personAttFileMap);

        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(attFileBoIds);
        long attModeQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.MODE, param);
            costLog("attModeQuery", attModeQuery);
        taskVo.setAttModeMap(attModeMap);

        long attCardQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> attCardMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.CARD, param);
            costLog("attCardQuery", attCardQuery);
        taskVo.setAttCardMap(attCardMap);

        param.setLoad(Boolean.TRUE);
        long timeZoneQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> timeZoneMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.TZ, param);
            costLog("timeZoneQuery", timeZoneQuery);
        taskVo.setTimeZoneMap(timeZoneMap);

        long signCardQuery = new Date().getTime();
        List<SignCard> allSignCards = CardMatchHelper.getAllSignCardsByAttPersons(taskVo.getAttPersonIds(), taskVo.getStart(), taskVo.getEnd());
            costLog("signCardQuery", signCardQuery);
        long signCardSort = new Date().getTime();
        Map<Long, List<SignCard>> signCardMap = allSignCards.stream()
                .collect(Collectors.groupingBy(SignCard::getAttPersonId));
        for (Map.Entry<Long, List<SignCard>> entry: signCardMap.entrySet()) {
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
        Date shiftEnd = WTCDateUtils.getCustomDate(taskVo.getEndDate(), 2);

        LocalDate shiftStartLocal = WTCDateUtils.toLocalDate(shiftStart);
        LocalDate shiftEndLocal = WTCDateUtils.toLocalDate(shiftEnd);

        long effectiveCardQuery = new Date().getTime();
        CardMatchHelper.getWorkEffectivePoints(false, shiftStartLocal, taskVo.getAttPersonIds(), taskVo);
        CardMatchHelper.getWorkEffectivePoints(true, shiftEndLocal, taskVo.getAttPersonIds(), taskVo);
            costLog("effectiveCardQuery", effectiveCardQuery);

        long dutyShiftQuery = new Date().getTime();
        DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(new ArrayList<>(taskVo.getAttFileBoIds()), shiftStart, shiftEnd);
            costLog("dutyShiftQuery", dutyShiftQuery);
        taskVo.setDutyShift(dutyShifts);

        long ruleConfigQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> ruleConfigMap = CardMatchHelper.getAllTakeRuleConfigs(shiftStart, shiftEnd);
            costLog("ruleConfigQuery", ruleConfigQuery);
        taskVo.setRuleConfigMap(ruleConfigMap);

        long takeRuleQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> ruleMap = CardMatchHelper.getAllTakeRules(shiftStart, shiftEnd);
            costLog("takeRuleQuery", takeRuleQuery);
        taskVo.setRuleMap(ruleMap);

        long shiftQuery = new Date().getTime();
        Map<Long, List<DynamicObject>> shiftMap = CardMatchHelper.getAllShifts(shiftStart, shiftEnd);
            costLog("shiftQuery", shiftQuery);
        taskVo.setShiftMap(shiftMap);

        long pointTagQuery = new Date().getTime();
        Map<Long, Map<LocalDate, Map<String, PointTagLog>>> pointTagMap = CardMatchHelper.getAllManualPointTag(taskVo, shiftStartLocal, shiftEndLocal);
            costLog("pointTagQuery", pointTagQuery);
        taskVo.setPointTagMap(pointTagMap);

        long vaApplyQuery = new Date().getTime();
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
                if(size == attPersonSize || size % 100 == 0){
                    Float sizeDouble = size*1.0f;
                    Float attPersonDouble = attPersonSize*1.0f;
                    float progress = (sizeDouble / attPersonDouble) * 100;
                    WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(taskVo.getSubTaskId(), (int)progress);
                }
            }
        }catch (Exception exception) {
            LOG.warn("cardmatch,执行异常",exception);
            taskVo.getSummary().setMessage(exception.getMessage());
            taskVo.getSummary().setStatus("ERROR");
            return;
        }finally {
            boolean stop =  taskVo.isDistributed() && WTCShardingAbleTask.WTCShardingTaskHelper.isStop(taskVo.getSubTaskId());
                costLog("matchCalculate", calculateQuery);
            long saveTaskDetail = new Date().getTime();
            saveTaskDetail(taskVo, stop);
                costLog("saveTaskDetail", saveTaskDetail);
            if(!stop){
                long saveEffectiveCard = new Date().getTime();
                CardMatchHelper.batchSaveEffectiveCards(taskVo);
                    costLog("saveEffectiveCard", saveEffectiveCard);
                long updateAdQuotaPool = new Date().getTime();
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
        LOG.debug("cardmatch,单人[{}]开始", personId);
        try{
            List<DynamicObject> attFiles = taskVo.getPersonAttFileMap().get(personId);
            if(CollectionUtils.isEmpty(attFiles)){
                if(LOG.isInfoEnabled()){
                    LOG.info("cardmatch,考勤人[{}]不存在考勤档案", personId);
                }
                return;
            }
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
            if(taskVo.isManualPointTag() || taskVo.isFromAdTrigger()){
                CardMatchHelper.batchSaveEffectiveCards(taskVo);
            }
        }
    }
}
