package kd.wtc.wtpm.business.cardmatch;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.common.vo.cardmatch.ExLogVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchDetailVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;
import kd.wtc.wtpm.enums.MatchStatusEnum;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {

    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    /**
     * 人员单个档案处理匹配
     *
     * @param attPersonId 人员
     * @param taskVo      任务参数vo
     * @param attFileList 人员的考勤档案
     */
    private void processSingleAttFileBoMatch(Long attPersonId, MatchTaskVo taskVo, List<DynamicObject> attFileList) {
        MatchDetailVo detailVo = initMatchDetailVo(attPersonId, taskVo, attFileList);

        //人员登记匹配列表
        taskVo.getDetailList().add(detailVo);

        //终止匹配任务
        boolean isStop = taskVo.isDistributed()
                && WTCShardingAbleTask.WTCShardingTaskHelper.isStop(taskVo.getSubTaskId());
        if (isStop) {
            detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
            return;
        }

        //档案有效期间,无交叉任务期间,不执行
        Date fileMin = attFileList.get(0).getDate("bsed");
        Date fileMax = attFileList.get(attFileList.size() - 1).getDate("bsled");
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
        Date startDate = attFile0Dy.getDate("bsed").compareTo(taskVo.getStartDate()) >= 0 ?
                attFile0Dy.getDate("bsed") : taskVo.getStartDate();
        detailVo.setStartDate(startDate);

        DynamicObject attFileNDy = attFileList.get(attFileList.size() - 1);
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

            for (LocalDate localDate : localDateList) {
                Date date = Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
                MatchVo matchVo = initMatchVo(attPersonId, localDate, item);
                ExLogVo exLogVo = initExLogVo(taskVo, item, localDate);

                // 设置考勤方式,考勤卡,时区
                CardMatchHelper.setAttMode(taskVo, date, matchVo);
                CardMatchHelper.setAttCard(taskVo, date, matchVo);
                CardMatchHelper.setTimeZone(taskVo, matchVo.getLocalDate(), matchVo);
                matchVo.setAllSignCards(taskVo.getSignCardMap().get(attPersonId));

                // 前置校验
                boolean legal = isLegalMatch(item, matchVo, exLogVo, taskVo.getSummary(), detailVo, taskVo,
                        localDateList);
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
    private MatchDetailVo initMatchDetailVo(Long attPersonId, MatchTaskVo taskVo, List<DynamicObject> attFile) {
        DynamicObject attFiles = attFile.get(attFile.size() - 1);

        MatchDetailVo matchDetailVo = new MatchDetailVo();
        matchDetailVo.setOrgId(attFiles.getLong("org.id"));
        matchDetailVo.setAttFileId(attFiles.getLong("id"));
        matchDetailVo.setAttFileBoId(attFiles.getLong("boid"));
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
        exLogVo.setAttFileId(attFile.getLong("boid"));
        exLogVo.setMatchDate(Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        exLogVo.setOrgId(attFile.getLong("org.id"));
        return exLogVo;
    }

    private static void saveTaskDetail(MatchTaskVo taskVo, boolean isStop) {
        LOG.info("cardmatch,个人详情:size={},异常日志明细:exLogSize={}", taskVo.getDetailList().size(), taskVo.getExLogList().size());
        CardMatchHelper.saveMatchExLogs(taskVo, isStop, taskVo.getExLogList());
        boolean isSuccess = !HRStringUtils.equalsIgnoreCase("ERROR",
                taskVo.getSummary().getStatus());
        CardMatchHelper.callBackDispatchTask(taskVo, taskVo.getSummary(), isSuccess, isStop);
    }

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
            dutyShift.ifPresent(o -> {
                matchVo.setDateTypeId(o.getDateTypeModel().getId());
            });

            // 设置取卡规则,前一天规则,后一天规则
            long takeCardRuleId = shift.getTakeCardRule().getId();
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
            setMatchVoProperties(takeCardRuleDy, matchVo, taskVo);
            return true;
        }
    }

    private static void setMatchVoProperties(DynamicObject takeCardRuleDy, MatchVo matchVo, MatchTaskVo taskVo) {
        TakeCardRule takeCardRule = setTakeCardRuleProperties(takeCardRuleDy, matchVo);
        matchVo.setTakeCardRule(takeCardRule);

        // 前一天班次
        Date preDate = WTCDateUtils.getBeforeDate(matchVo.getMatchDate());
        Optional<Shift> preShortShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(),
                preDate);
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

    private static TakeCardRule setTakeCardRuleProperties(DynamicObject takeCardRuleDy, MatchVo matchVo) {
        TakeCardRule takeCardRuleVo = new TakeCardRule();
        takeCardRuleVo.setId(takeCardRuleDy.getLong("boid"));
        takeCardRuleVo.setConfigId(null != takeCardRuleDy.get("takecardconfig") ? takeCardRuleDy.getLong(
                "takecardconfig.id") : 0L);

        takeCardRuleVo.setOffShift(takeCardRuleDy.getBoolean("isoff"));
        takeCardRuleVo.setOffShiftTaskCardMode(takeCardRuleDy.getString("offmode"));
        takeCardRuleVo.setContinueCard(takeCardRuleDy.getBoolean("iscontinuecard"));
        takeCardRuleVo.setOvertimeTakeCardMode(takeCardRuleDy.getBoolean("isotapplytakecard"));
        takeCardRuleVo.setCardShare(takeCardRuleDy.getBoolean("iscardshare"));

        takeCardRuleVo.setOffRefDayStart(takeCardRuleDy.getString("offrefdaystart"));
        takeCardRuleVo.setOffShiftStart(takeCardRuleDy.getInt("takecardstarttime"));
        takeCardRuleVo.setOffRefDayEnd(takeCardRuleDy.getString("offrefdayend"));
        takeCardRuleVo.setOffShiftEnd(takeCardRuleDy.getInt("takecardendtime"));
        takeCardRuleVo.setVaApplyTakeCard(takeCardRuleDy.getBoolean("isvaapplytakecard"));
        takeCardRuleVo.setIntersectionRule(takeCardRuleDy.getBoolean("intersectionrule"));

        //取卡时间序
        DynamicObjectCollection takeCardRuleEntry = takeCardRuleDy.getDynamicObjectCollection("wtbd_tcardruleentry");
        List<TimeSeq> timeSeqModelList = new ArrayList<>(takeCardRuleEntry.size());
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

}
