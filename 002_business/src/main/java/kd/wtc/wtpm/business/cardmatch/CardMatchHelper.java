/*
 * Matches punches (sign cards) to shifts for a card-matching task and stores the result as
 * once-card, multi-card, check-card and lack-card rows. A shared MatchTaskVo carries the state.
 * Its workStartMap and workEndMap hold each person's first and last effective UTC point per date:
 * saveOnceCard, the off-shift entry builder and getWorkEffectivePoints fill them, and getOffStart
 * and getOffEnd read them, while its card sets collect results. batchSaveEffectiveCards deletes
 * the rows of the task range, except retainMap ranges, saves the sets, then patches the
 * neighbouring-day multi cards loaded into multiMap. Other methods build must-sign points, check
 * manual edits and report task status.
 */
package kd.wtc.wtpm.business.cardmatch;

import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.rpc.AttFilesVaBillReq;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.model.sign.CheckCard;
import kd.wtc.wtbs.common.model.sign.CheckCardEntry;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.OnceCard;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtpm.common.vo.cardmatch.ExLogVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchDetailVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.OffRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Stateless helper: the constructor is private and every member is static, so it is used only
 * through the class name. Implementing CardMatchConstants makes that interface's constants usable
 * here without qualification.
 */
public class CardMatchHelper implements CardMatchConstants {

    private static final Log LOG = LogFactory.getLog(CardMatchHelper.class);

    /**
     * Builds one must-sign point from a time sequence. isSignOn picks which side of the TimeSeq is
     * copied: true fills only the start-side (s-prefixed) rule, scopes and same-length value, and
     * anything else fills only the end-side (e-prefixed) ones. The other side stays at its
     * default. The absolute time is stored as given, so callers decide whether it is local or UTC;
     * getShiftMustSignList passes the local value from getAbsoluteDateTime.
     */
    public static MustSignInfoVo getMustSignInfo(LocalDate localDate, LocalDateTime absoluteDateTime,
                                                 Boolean isSignOn, TimeSeq timeSeq) {
        MustSignInfoVo mustSignInfoVo = new MustSignInfoVo();
        mustSignInfoVo.setLocalDate(localDate);
        mustSignInfoVo.setAbsoluteSign(absoluteDateTime);
        mustSignInfoVo.setTimeSeq(timeSeq.getTimeSeq());
        // Boolean.TRUE.equals treats a null isSignOn as a sign-off point instead of throwing on
        // unboxing.
        if (Boolean.TRUE.equals(isSignOn)) {
            mustSignInfoVo.setSignOn(true);
            mustSignInfoVo.setsTakeCardRule(timeSeq.getStartTakeCardRule());
            mustSignInfoVo.setsBeforeScope(timeSeq.getStartBeforeScope());
            mustSignInfoVo.setsAfterScope(timeSeq.getStartAfterScope());
            mustSignInfoVo.setsTakeCardSameLen(timeSeq.getStartTakeCardSameLen());
        } else {
            mustSignInfoVo.setSignOn(false);
            mustSignInfoVo.seteTakeCardRule(timeSeq.getEndTakeCardRule());
            mustSignInfoVo.seteBeforeScope(timeSeq.getEndBeforeScope());
            mustSignInfoVo.seteAfterScope(timeSeq.getEndAfterScope());
            mustSignInfoVo.seteTakeCardSameLen(timeSeq.getEndTakeCardSameLen());
        }
        return mustSignInfoVo;
    }

    /**
     * Turns a shift-relative time into a local date-time. It starts at midnight of matchDate,
     * moves one day forward for NEXTDAY or back for LASTDAY (any other code stays on matchDate),
     * then adds startTime seconds. Example: refDay NEXTDAY and startTime 3600 give 01:00 on the
     * day after matchDate; refDay LASTDAY and 82800 give 23:00 on the day before. Callers subtract
     * the file's timeDiff hours to reach the UTC basis of sign cards.
     */
    public static LocalDateTime getAbsoluteDateTime(LocalDate matchDate, String refDay, int startTime) {
        LocalDateTime result = matchDate.atStartOfDay();
        if (RefDateType.NEXTDAY.code.equals(refDay)) {
            result = result.plusDays(1);
        } else if (RefDateType.LASTDAY.code.equals(refDay)) {
            result = result.minusDays(1);
        }
        result = result.plusSeconds(startTime);
        return result;
    }

    private CardMatchHelper() {
    }

    /**
     * Copies the person's overtime bounds for the match date into the shift as otStartFirst and
     * otEndLast. It returns silently when the task has no overtime map, the person has no entry,
     * or there is nothing for that date.
     */
    public static void getOverTime(MatchVo matchVo, ShiftVo shiftVo, MatchTaskVo taskVo) {
        if (taskVo.getOtApplyMap() == null) {
            return;
        }
        Map<Date, OtDutyDateStartEndTime> map = taskVo.getOtApplyMap().get(matchVo.getAttPersonId());
        if (CollectionUtils.isEmpty(map)) {
            return;
        }
        // The per-person map is keyed by java.util.Date, so the lookup only hits when
        // matchVo.getMatchDate() equals the stored key exactly, time part included.
        OtDutyDateStartEndTime otApply = map.get(matchVo.getMatchDate());
        if (null != otApply) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("取卡匹配任务,考勤人[{}]考勤日期[{}]最早加班[{}]最晚加班[{}]",
                        matchVo.getAttPersonId(), matchVo.getLocalDate(),
                        otApply.getStartTime(), otApply.getEndTime());
            }
            // Start and end are handled separately, so an overtime record with only one bound
            // still updates that side. The value is shifted back by timeDiff hours onto the UTC
            // basis used for sign points; with timeDiff 8, a 19:00 start becomes 11:00.
            if (otApply.getStartTime() != null) {
                LocalDateTime start = WTCDateUtils.toLocalDateTime(otApply.getStartTime());
                shiftVo.setOtStartFirst(start.minusHours(matchVo.getTimeDiff()));
            }
            if (otApply.getEndTime() != null) {
                LocalDateTime end = WTCDateUtils.toLocalDateTime(otApply.getEndTime());
                shiftVo.setOtEndLast(end.minusHours(matchVo.getTimeDiff()));
            }
        }
    }

    /**
     * Writes match exception rows to wtpm_matchexdetail. When stop is set, exLogList is ignored
     * and each task detail gets one row with the stop-not-run message, dated at the task start
     * date. Otherwise each ExLogVo becomes one row, and nothing is saved when the list is null or
     * empty.
     */
    public static void saveMatchExLogs(MatchTaskVo taskVo, boolean stop, List<ExLogVo> exLogList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_matchexdetail");
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpm_matchexdetail");
        if (stop) {
            int num = 0;
            // The array is sized to the detail list and filled in order, so every slot is set
            // before the single save call.
            DynamicObject[] result = new DynamicObject[taskVo.getDetailList().size()];
            for (MatchDetailVo detailVo : taskVo.getDetailList()) {
                DynamicObject data = new DynamicObject(mainEntityType);
                data.set("attfileid", detailVo.getAttFileBoId());
                data.set("evadate", taskVo.getStartDate());
                data.set("exinfo", CardMatchKDString.stopNotRun());
                data.set("taskid", taskVo.getTaskId());
                result[num] = data;
                num++;
            }
            helper.save(result);
        } else {
            if (!CollectionUtils.isEmpty(exLogList)) {
                int num = 0;
                DynamicObject[] result = new DynamicObject[exLogList.size()];
                for (ExLogVo ex : exLogList) {
                    DynamicObject data = new DynamicObject(mainEntityType);
                    data.set("attfileid", ex.getAttFileId());
                    data.set("evadate", ex.getMatchDate());
                    data.set("exinfo", ex.getDesc());
                    data.set("taskid", ex.getMatchTaskId());
                    result[num] = data;
                    num++;
                }
                helper.save(result);
            }
        }
    }

    /**
     * Reports the outcome back to the task framework in two steps. First each task detail gets its
     * real date range and a state: NOT_ACCOUNT when stopped, otherwise the state mapped from the
     * detail's match status code. Then the sub-task gets its status, timestamps and file and
     * person counters taken from the summary.
     */
    public static void callBackDispatchTask(MatchTaskVo taskVo, TaskSummaryVo summary, boolean success, boolean stop) {
        List<WTCCalTaskDetailEntity> detail = new ArrayList<>(taskVo.getDetailList().size());
        for (MatchDetailVo vo : taskVo.getDetailList()) {
            WTCCalTaskDetailEntity entity = new WTCCalTaskDetailEntity();
            entity.setTaskId(vo.getTaskId());
            entity.setSubTaskId(vo.getSubTaskId());
            entity.setAttPersonId(vo.getAttPersonId());
            entity.setAttFileId(vo.getAttFileId());
            entity.setAttFileBoId(vo.getAttFileBoId());
            entity.setRealCalStartDate(vo.getStartDate());
            entity.setRealCalEndDate(vo.getEndDate());
            // WTCTaskDetailStatus.from is fed the match status code, so the two enums must share
            // codes for every status a detail can reach.
            entity.setTaskDetailState(stop ? WTCTaskDetailStatus.NOT_ACCOUNT : WTCTaskDetailStatus.from(vo.getMatchStatusEnum().getCode()));
            detail.add(entity);
        }
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(detail, "wtpm_match");
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(taskVo.getSubTaskId());
        subTask.setTaskId(taskVo.getTaskId());
        subTask.setStartDate(taskVo.getStartTime());
        subTask.setEndDate(new Date());
        subTask.setRefreshTime(new Date());
        // Failure outranks stop: success false gives ERROR even when stop is also true; otherwise
        // stop gives TERMINATED and a normal end gives FINISHED.
        subTask.setSubTaskStatus(!success ? WTCSubTaskStatus.ERROR : (stop ? WTCSubTaskStatus.TERMINATED : WTCSubTaskStatus.FINISHED));
        subTask.setTotalAttFile(summary.getAttFileBoIds().size());
        // When stopped, every file counts as not run and the run, succeeded and failed counters
        // are zero.
        subTask.setRunAttFile(stop ? 0 : summary.getAttFileBoIds().size() - summary.getNoRunAttFileBoIds().size());
        subTask.setNotRunAttFile(stop ? summary.getAttFileBoIds().size() : summary.getNoRunAttFileBoIds().size());
        // Succeeded is total minus failed minus not-run. Example: 10 files, 3 failed and 2 not run
        // give run 8, succeeded 5, failed 3, not run 2. Person counters below use the same
        // arithmetic on the person id sets.
        subTask.setSucceedAttFile(stop ? 0 : summary.getAttFileBoIds().size() - summary.getFailAttFileBoIds().size() - summary.getNoRunAttFileBoIds().size());
        subTask.setFailedAttFile(stop ? 0 : summary.getFailAttFileBoIds().size());
        subTask.setTotalAttPerson(summary.getAttPersonIds().size());
        subTask.setNotRunAttPerson(stop ? summary.getAttPersonIds().size() : summary.getNoRunAttPersonIds().size());
        subTask.setRunAttPerson(stop ? 0 : summary.getAttPersonIds().size() - summary.getNoRunAttPersonIds().size());
        subTask.setFailedAttPerson(stop ? 0 : summary.getFailAttPersonIds().size());
        subTask.setSucceedAttPerson(stop ? 0 : summary.getAttPersonIds().size() - summary.getFailAttPersonIds().size() - summary.getNoRunAttPersonIds().size());
        WTCTaskServiceHelper.updateTaskSub("wtpm_match", subTask);
    }

    /**
     * Builds one once-card result for the match day from the match context and adds it to the
     * task's onceCardSet. The card is added even without a punch; batchSaveLackCards later turns a
     * card with no oncePoint into a lack row unless it is off-shift or not planned.
     */
    public static void saveOnceCard(MatchTaskVo taskVo, boolean offShift, SignCard signCard, MatchVo matchVo) {
        OnceCard onceCard = new OnceCard();
        onceCard.setAttPersonId(matchVo.getAttPersonId());
        onceCard.setAdminOrgId(matchVo.getAdminOrgId());
        onceCard.setOrgId(matchVo.getOrgId());
        onceCard.setAttCard(matchVo.getAttCardNo());
        onceCard.setShiftDate(matchVo.getLocalDate());
        onceCard.setShiftId(matchVo.getShift().getId());
        onceCard.setAttFileId(matchVo.getAttFileId());
        onceCard.setAttFileBoId(matchVo.getAttFileBoId());
        onceCard.setAttFileTimeZoneId(matchVo.getTimeZoneId());
        // Off-shift calls store an empty once range; otherwise the shift's one-card type is used.
        onceCard.setOnceRange(offShift ? "" : matchVo.getShift().getOneCardType());
        onceCard.setPositionId(matchVo.getPositionId());
        onceCard.setJobId(matchVo.getJobId());
        onceCard.setManagingScopeId(matchVo.getManagingScopeId());
        onceCard.setCompanyId(matchVo.getCompanyId());
        onceCard.setAffiliateAdminOrgId(matchVo.getAffiliateAdminOrgId());
        onceCard.setEmpGroupId(matchVo.getEmpGroupId());
        onceCard.setDependencyId(matchVo.getDependencyId());
        onceCard.setDependencyTypeId(matchVo.getDependencyTypeId());
        onceCard.setWorkplaceId(matchVo.getWorkplaceId());
        onceCard.setAgreedLocationId(matchVo.getAgreedLocationId());
        onceCard.setWeek(matchVo.getWeek());
        onceCard.setDateTypeId(matchVo.getDateTypeId());
        onceCard.setOffShift(matchVo.getShift().isOff());
        onceCard.setNotPlan(matchVo.getShift().getOffNonPlan());
        // Punch fields are filled only when a sign card is given and both its local and UTC points
        // are set. The deprecated off-shift path passes an empty SignCard when no punch exists, so
        // no punch data and no work start or end entry are recorded.
        if (!HRObjectUtils.isEmpty(signCard)
                && null != signCard.getSignPointUtc()
                && null != signCard.getSignPoint()) {
            // A once card has a single point, so the same UTC point is stored as both work start
            // and work end for this date. getOffStart and getOffEnd of the neighbouring days then
            // treat it as the boundary from either side.
            Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null == workStartMap) {
                workStartMap = new HashMap<>(16);
            }
            workStartMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
            taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);
            Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
            if (null == workEndMap) {
                workEndMap = new HashMap<>(16);
            }
            workEndMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
            taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);
            onceCard.setTimeZoneId(signCard.getTimeZoneId());
            onceCard.setSourceId(signCard.getSource());
            onceCard.setDeviceId(signCard.getDeviceId());
            onceCard.setOncePointUtc(signCard.getSignPointUtc());
            onceCard.setOncePoint(signCard.getSignPoint());
            onceCard.setAccessTag(signCard.getAccessTag());
            // The tag is computed on the local date: the UTC point plus the file's timeDiff is
            // compared with the match date.
            String pointTag = getPointTag(signCard.getSignPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff());
            onceCard.setPointTag(pointTag);
            onceCard.setSignCardId(signCard.getId());
            onceCard.setApplyReasonId(signCard.getApplyReasonId());
            onceCard.setPresetBiz1(signCard.getPresetBiz1());
            onceCard.setPresetBiz2(signCard.getPresetBiz2());
        }
        taskVo.getOnceCardSet().add(onceCard);
    }

    /**
     * Tags a punch by comparing its calendar date with the match date using LocalDate.compareTo. A
     * result of -1 (sign date earlier) gives AUTO_NEXT, 1 (later) gives AUTO_PREVIOUS, and every
     * other result gives AUTO_CURRENT.
     */
    public static String getPointTag(LocalDateTime signPoint, LocalDate matchDate) {
        LocalDate sign = signPoint.toLocalDate();
        int time = sign.compareTo(matchDate);
        switch (time) {
            case -1:
                return PointTagEnum.AUTO_NEXT.getCode();
            case 1:
                return PointTagEnum.AUTO_PREVIOUS.getCode();
            default:
                return PointTagEnum.AUTO_CURRENT.getCode();
        }
    }

    /**
     * Same mapping as the two-argument form, but the UTC point is first moved by timeDiff hours to
     * local time. Example: UTC 23:30 on the day before the match date with timeDiff 8 becomes
     * 07:30 local on the match date, so the tag is AUTO_CURRENT.
     */
    public static String getPointTag(LocalDateTime signPointUtc, LocalDate matchDate, int timeDiff) {
        LocalDateTime localDateTime = signPointUtc.plusHours(timeDiff);
        LocalDate sign = localDateTime.toLocalDate();
        int time = sign.compareTo(matchDate);
        switch (time) {
            case -1:
                return PointTagEnum.AUTO_NEXT.getCode();
            case 1:
                return PointTagEnum.AUTO_PREVIOUS.getCode();
            default:
                return PointTagEnum.AUTO_CURRENT.getCode();
        }
    }

    /**
     * Manual counterpart of getPointTag: -1 gives MANUAL_NEXT, 1 gives MANUAL_PREVIOUS, and 0 or
     * any other result gives MANUAL_CURRENT. The date compared is the sign point as given, with no
     * time-zone shift.
     */
    public static String getManualPointTag(LocalDateTime signPoint, LocalDate matchDate) {
        LocalDate sign = signPoint.toLocalDate();
        int time = sign.compareTo(matchDate);
        switch (time) {
            case -1:
                return PointTagEnum.MANUAL_NEXT.getCode();
            case 0:
                return PointTagEnum.MANUAL_CURRENT.getCode();
            case 1:
                return PointTagEnum.MANUAL_PREVIOUS.getCode();
            default:
                return PointTagEnum.MANUAL_CURRENT.getCode();
        }
    }

    /**
     * Deprecated off-shift writer chosen by attendance mode. Many-card mode builds a full
     * MultiCard whose two entries come from setMultiCardEntryForOffShift. Once-card mode stores
     * the first sign card of the list, or an empty SignCard when there is none. Any other mode
     * records nothing. It returns true in every case.
     */
    @Deprecated
    public static boolean saveEffectiveCardForOffShift(MatchTaskVo taskVo, MatchVo matchVo,
                                                       List<SignCard> signCardList) {
        if (AttModeEnum.MANY_CARD.getCode().equals(matchVo.getAttMode())) {
            MultiCard multiCard = new MultiCard();
            multiCard.setAttPersonId(matchVo.getAttPersonId());
            multiCard.setAdminOrgId(matchVo.getAdminOrgId());
            multiCard.setOrgId(matchVo.getOrgId());
            multiCard.setAttCard(matchVo.getAttCardNo());
            multiCard.setShiftDate(matchVo.getLocalDate());
            multiCard.setShiftId(matchVo.getShift().getId());
            multiCard.setAttFileId(matchVo.getAttFileId());
            multiCard.setAttFileBoId(matchVo.getAttFileBoId());
            multiCard.setAttFileTimeZoneId(matchVo.getTimeZoneId());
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
            List<MultiCardEntry> entryList = setMultiCardEntryForOffShift(taskVo, matchVo, signCardList);
            multiCard.setEntryList(entryList);
            taskVo.getMultiCardSet().add(multiCard);
        } else if (AttModeEnum.ONES_CARD.getCode().equals(matchVo.getAttMode())) {
            // A null or empty list yields an empty SignCard, so saveOnceCard still adds a
            // punch-less off-shift card.
            saveOnceCard(taskVo, true, null == signCardList || signCardList.size() <= 0
                    ? new SignCard() : signCardList.get(0), matchVo);
        }
        return true;
    }

    /**
     * Creates an off-shift MultiCard header with identity, file, time-zone, week and date-type
     * fields copied from the match context. Unlike the deprecated builders it leaves position,
     * job, company and the other organisation fields unset, and it leaves the entry list to the
     * caller.
     */
    public static MultiCard initOffMultiCard(MatchVo matchVo) {
        MultiCard multiCard = new MultiCard();
        multiCard.setAttPersonId(matchVo.getAttPersonId());
        multiCard.setAdminOrgId(matchVo.getAdminOrgId());
        multiCard.setOrgId(matchVo.getOrgId());
        multiCard.setAttCard(matchVo.getAttCardNo());
        multiCard.setShiftDate(matchVo.getLocalDate());
        multiCard.setShiftId(matchVo.getShift().getId());
        multiCard.setAttFileId(matchVo.getAttFileId());
        multiCard.setAttFileBoId(matchVo.getAttFileBoId());
        multiCard.setAttFileTimeZoneId(matchVo.getTimeZoneId());
        multiCard.setAffiliateAdminOrgId(matchVo.getAffiliateAdminOrgId());
        multiCard.setWeek(matchVo.getWeek());
        multiCard.setDateTypeId(matchVo.getDateTypeId());
        multiCard.setOffShift(matchVo.getShift().isOff());
        multiCard.setNotPlan(matchVo.getShift().getOffNonPlan());
        return multiCard;
    }

    /**
     * Deprecated overload that differs from the simpler one only in once-card mode. There the
     * punch is picked by getOffShiftOnceSignCard, inside the range narrowed by the neighbouring
     * shifts' must and actual points, instead of simply taking the first card.
     */
    @Deprecated
    public static boolean saveEffectiveCardForOffShift(MatchTaskVo taskVo, MatchVo matchVo,
                                                       List<SignCard> signCardList,
                                                       ShiftVo shiftVo,
                                                       LocalDateTime startUtc, LocalDateTime endUtc) {
        if (AttModeEnum.MANY_CARD.getCode().equals(matchVo.getAttMode())) {
            MultiCard multiCard = new MultiCard();
            multiCard.setAttPersonId(matchVo.getAttPersonId());
            multiCard.setAdminOrgId(matchVo.getAdminOrgId());
            multiCard.setOrgId(matchVo.getOrgId());
            multiCard.setAttCard(matchVo.getAttCardNo());
            multiCard.setShiftDate(matchVo.getLocalDate());
            multiCard.setShiftId(matchVo.getShift().getId());
            multiCard.setAttFileId(matchVo.getAttFileId());
            multiCard.setAttFileBoId(matchVo.getAttFileBoId());
            multiCard.setAttFileTimeZoneId(matchVo.getTimeZoneId());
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
            List<MultiCardEntry> entryList = setMultiCardEntryForOffShift(taskVo, matchVo, signCardList);
            multiCard.setEntryList(entryList);
            taskVo.getMultiCardSet().add(multiCard);
        } else if (AttModeEnum.ONES_CARD.getCode().equals(matchVo.getAttMode())) {
            SignCard signCard = getOffShiftOnceSignCard(matchVo, startUtc, endUtc, shiftVo, signCardList);
            saveOnceCard(taskVo, true, signCard, matchVo);
        }
        return true;
    }

    /**
     * Picks the once-card punch for an off-shift day. The range [startUtc, endUtc] is narrowed to
     * lie after the previous shift's last must and actual points and before the next shift's first
     * ones. The first card of the list, in its given order, that lies strictly inside the narrowed
     * range is returned, or an empty SignCard when none does. The end bound is always exclusive.
     */
    public static SignCard getOffShiftOnceSignCard(MatchVo matchVo, LocalDateTime startUtc, LocalDateTime endUtc, ShiftVo shiftVo, List<SignCard> signCardList) {
        List<SignCard> list;
        LocalDateTime start = startUtc;
        LocalDateTime end = endUtc;
        // Each bound only ever moves inward: the start takes the later of startUtc,
        // preMustSignLast and preActualSignLast, and the end takes the earlier of endUtc,
        // nextMustSignFirst and nextActualSignFirst.
        if (null != shiftVo.getPreMustSignLast() && shiftVo.getPreMustSignLast().isAfter(startUtc)) {
            start = shiftVo.getPreMustSignLast();
        }
        if (null != shiftVo.getPreActualSignLast() && shiftVo.getPreActualSignLast().isAfter(start)) {
            start = shiftVo.getPreActualSignLast();
        }

        if (null != shiftVo.getNextMustSignFirst() && shiftVo.getNextMustSignFirst().isBefore(endUtc)) {
            end = shiftVo.getNextMustSignFirst();
        }
        if (null != shiftVo.getNextActualSignFirst() && shiftVo.getNextActualSignFirst().isBefore(end)) {
            end = shiftVo.getNextActualSignFirst();
        }
        if (!CollectionUtils.isEmpty(signCardList)) {
            LocalDateTime finalStart = start;
            LocalDateTime finalEnd = end;
            // A start moved by a neighbour's point is exclusive, so a punch exactly at that point,
            // already used by the previous shift, is not picked again.
            if (start.isAfter(startUtc)) {
                list = signCardList.stream().filter(sign -> sign.getSignPointUtc().isAfter(finalStart)
                        && sign.getSignPointUtc().isBefore(finalEnd))
                        .collect(Collectors.toList());
            } else {
                // startUtc is inclusive only when the start did not move and no previous must
                // point sits at or after it. If preMustSignLast equals startUtc, the start also
                // equals startUtc, but the else branch makes it exclusive.
                if (start.isEqual(startUtc)
                        && (null == shiftVo.getPreMustSignLast()
                        || shiftVo.getPreMustSignLast().isBefore(startUtc))) {
                    list = signCardList.stream().filter(sign -> (sign.getSignPointUtc().isEqual(finalStart)
                            || sign.getSignPointUtc().isAfter(finalStart))
                            && sign.getSignPointUtc().isBefore(finalEnd))
                            .collect(Collectors.toList());
                } else {
                    list = signCardList.stream().filter(sign -> sign.getSignPointUtc().isAfter(finalStart)
                            && sign.getSignPointUtc().isBefore(finalEnd))
                            .collect(Collectors.toList());
                }
            }
        } else {
            list = new ArrayList<>(1);
        }
        // An empty SignCard rather than null is returned, so saveOnceCard can always be called
        // with the result.
        return CollectionUtils.isEmpty(list) ? new SignCard() : list.get(0);
    }

    /**
     * Builds exactly two entries for an off-shift multi card: index 0 for the first punch and
     * index 1 for the last. The last punch must come strictly after the first one found. An entry
     * without a matching punch is still added, carrying only person and date, so the card always
     * has two rows.
     */
    private static List<MultiCardEntry> setMultiCardEntryForOffShift(MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList) {
        List<MultiCardEntry> entryList = new ArrayList<>(2);
        LocalDateTime firstDateTime = null;
        for (int index = 0; index <= 1; index++) {
            boolean first = index == 0;
            SignCard signCard = getOffShiftSignCard(matchVo, first, signCardList, firstDateTime);
            // Remembering the first punch's time lets getOffShiftSignCard require the last punch
            // to be later, so a single punch is never used for both rows.
            if (first && null != signCard) {
                firstDateTime = signCard.getSignPointUtc();
            }
            MultiCardEntry entry = new MultiCardEntry();
            entry.setAttPersonId(matchVo.getAttPersonId());
            entry.setMatchDate(matchVo.getLocalDate());
            if (null != signCard) {
                entry.setEffectivePoint(signCard.getSignPoint());
                entry.setMultiPointUtc(signCard.getSignPointUtc());
                entry.setTimeZoneId(signCard.getTimeZoneId());
                entry.setSourceId(signCard.getSource());
                entry.setDeviceId(signCard.getDeviceId());
                entry.setAccessTag(signCard.getAccessTag());
                String pointTag = getPointTag(signCard.getSignPointUtc(),
                        matchVo.getLocalDate(), matchVo.getTimeDiff());
                entry.setPointTag(pointTag);
                // The sign card id is copied only when present, so punches without an id leave the
                // entry's id unset.
                if (signCard.getId() != null) {
                    entry.setSignCardId(signCard.getId());
                }
                entry.setApplyReasonId(signCard.getApplyReasonId());
                // The first entry's punch becomes the person's work start for this date and the
                // second becomes the work end; getOffStart and getOffEnd of adjacent days read
                // these values.
                if (first) {
                    Map<LocalDate, LocalDateTime> workStartMap =
                            taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
                    if (null == workStartMap) {
                        workStartMap = new HashMap<>(16);
                    }
                    workStartMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
                    taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);
                } else {
                    Map<LocalDate, LocalDateTime> workEndMap =
                            taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
                    if (null == workEndMap) {
                        workEndMap = new HashMap<>(16);
                    }
                    workEndMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
                    taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);
                }
            }
            entryList.add(entry);
        }
        return entryList;
    }

    /**
     * Applies a manual start tag log to the first multi-card entry. With no previous must point,
     * the log is applied as is. Otherwise it is applied only when its UTC point is not before
     * preMustSignLast and comes after the later of the previous must and actual last points;
     * equality is accepted only when shiftShare is set. A log with no UTC point is ignored in that
     * case.
     */
    private static void fillMultiCardManualStart(MultiCardEntry firstEntry,
                                                 ShiftVo shiftVo, PointTagLog start,
                                                 boolean shiftShare) {
        if (null == shiftVo.getPreMustSignLast()) {
            fillManualPointTagData(firstEntry, start);
        } else {
            // last is the later of the previous actual and must points; ties and a missing actual
            // point fall back to the must point.
            LocalDateTime last = null != shiftVo.getPreActualSignLast()
                    && shiftVo.getPreActualSignLast().isAfter(shiftVo.getPreMustSignLast())
                    ? shiftVo.getPreActualSignLast() : shiftVo.getPreMustSignLast();
            if (null != start.getMultiPointUtc()
                    && !start.getMultiPointUtc().isBefore(shiftVo.getPreMustSignLast())) {
                // Example: with last at 18:00, a log at 18:00 passes only when shiftShare is true,
                // while 18:01 passes either way.
                if ((!shiftShare && start.getMultiPointUtc().compareTo(last) > 0)
                        || (shiftShare && start.getMultiPointUtc().compareTo(last) >= 0)) {
                    fillManualPointTagData(firstEntry, start);
                }
            }
        }
    }

    /**
     * Mirror of fillMultiCardManualStart for the last entry. It applies the end log when there is
     * no next must point, or when the log is not after nextMustSignFirst and is before the earlier
     * of the next actual and must first points (at or before it when shiftShare is set).
     */
    private static void fillMultiCardManualEnd(MultiCardEntry lastEntry,
                                               ShiftVo shiftVo, PointTagLog end,
                                               boolean shiftShare) {
        if (null == shiftVo.getNextMustSignFirst()) {
            fillManualPointTagData(lastEntry, end);
        } else {
            LocalDateTime first = null != shiftVo.getNextActualSignFirst()
                    && shiftVo.getNextActualSignFirst().isBefore(shiftVo.getNextMustSignFirst())
                    ? shiftVo.getNextActualSignFirst() : shiftVo.getNextMustSignFirst();
            if (null != end.getMultiPointUtc()
                    && !end.getMultiPointUtc().isAfter(shiftVo.getNextMustSignFirst())) {
                if ((!shiftShare && end.getMultiPointUtc().compareTo(first) < 0)
                        || (shiftShare && end.getMultiPointUtc().compareTo(first) <= 0)) {
                    fillManualPointTagData(lastEntry, end);
                }
            }
        }
    }

    /**
     * Copies tag, local point, UTC point, time zone, source, device and access tag from a manual
     * tag log onto an entry. Sign card id, apply reason and preset fields are left untouched.
     */
    private static void fillManualPointTagData(MultiCardEntry entry,
                                               PointTagLog pointTagLog) {
        entry.setPointTag(pointTagLog.getPointTag());
        entry.setEffectivePoint(pointTagLog.getMultiPoint());
        entry.setMultiPointUtc(pointTagLog.getMultiPointUtc());
        entry.setTimeZoneId(pointTagLog.getTimeZoneId());
        entry.setSourceId(pointTagLog.getSource());
        entry.setDeviceId(pointTagLog.getDeviceId());
        entry.setAccessTag(pointTagLog.getAccessTag());
    }

    /**
     * Returns the later of the previous shift's last must point and last actual point, whichever
     * alone is set, or null when neither is. When both are equal, the must point is returned,
     * which has the same value.
     */
    public static LocalDateTime getPreShiftLastSignPoint(ShiftVo shiftVo) {
        LocalDateTime lastSignPoint = null;
        if (null != shiftVo.getPreMustSignLast() && null == shiftVo.getPreActualSignLast()) {
            lastSignPoint = shiftVo.getPreMustSignLast();
        } else if (null != shiftVo.getPreActualSignLast() && null == shiftVo.getPreMustSignLast()) {
            lastSignPoint = shiftVo.getPreActualSignLast();
        } else if (null != shiftVo.getPreMustSignLast() && null != shiftVo.getPreActualSignLast()) {
            lastSignPoint = shiftVo.getPreActualSignLast().isAfter(shiftVo.getPreMustSignLast())
                    ? shiftVo.getPreActualSignLast() : shiftVo.getPreMustSignLast();
        }
        return lastSignPoint;
    }

    /**
     * Picks a punch for an off-shift entry by access tag and list order. Returns null for an empty
     * list or when nothing qualifies.
     */
    private static SignCard getOffShiftSignCard(MatchVo matchVo, boolean first, List<SignCard> signCardList, LocalDateTime firstDateTime) {

        SignCard signCard = null;
        if (CollectionUtils.isEmpty(signCardList)) {
            return null;
        }
        if (first) {
            // For the first entry, cards tagged "off" are excluded and the first remaining card is
            // taken; a card with any other tag, null included, qualifies.
            List<SignCard> list = signCardList.stream().filter(sign -> !StringUtils.equals("off", sign.getAccessTag())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(list))
                signCard = list.get(0);
        } else {
            // For the last entry, cards tagged "on" are excluded and the final remaining card is
            // taken.
            List<SignCard> list = signCardList.stream().filter(sign -> !StringUtils.equals("on", sign.getAccessTag())).collect(Collectors.toList());
            if (null == firstDateTime && !CollectionUtils.isEmpty(list))
                signCard = list.get(list.size() - 1);
            // With a first punch known, the last card must be strictly after it. Example: a single
            // card tagged "on" at 09:00 becomes the first entry, the "on" filter leaves nothing
            // for the last, and the second entry stays empty.
            if (null != firstDateTime && !CollectionUtils.isEmpty(list)) {
                list = list.stream().filter(sign -> sign.getSignPointUtc().isAfter(firstDateTime)).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(list))
                    signCard = list.get(list.size() - 1);
            }
        }

        return signCard;

    }

    /**
     * Chooses the first punch for an off-shift range. Candidates are cards not tagged "off", and
     * they must lie after the previous shift's last point. With card sharing, that previous
     * point's own punch may be reused. The first remaining card in list order is returned, or
     * null. signCardList must not be null.
     */
    public static SignCard getOffShiftFirstSignCard(OffRangeVo offRangeVo, ShiftVo shiftVo, MatchVo matchVo, List<SignCard> signCardList) {
        LocalDateTime startUtc = offRangeVo.getRangeStart();
        SignCard signCard = null;
        List<SignCard> list = signCardList.stream().filter(sign -> !StringUtils.equals("off", sign.getAccessTag())).collect(Collectors.toList());
        // At most one of these flags is true: the actual point wins when it is strictly after the
        // must point or the must point is absent. The must point wins otherwise, ties included.
        // Both are false when neither point exists, and then no time filter applies.
        boolean isPreActualAfterMust = null != shiftVo.getPreActualSignLast()
                && (null == shiftVo.getPreMustSignLast()
                || shiftVo.getPreActualSignLast().isAfter(shiftVo.getPreMustSignLast()));

        boolean isPreMustLast = null != shiftVo.getPreMustSignLast()
                && (null == shiftVo.getPreActualSignLast()
                || !shiftVo.getPreActualSignLast().isAfter(shiftVo.getPreMustSignLast()));
        if (matchVo.getTakeCardRule().isCardShare()) {
            // Sharing applies only when the previous actual last point is not before the range
            // start. Then the card exactly at that instant is taken so one punch can serve both
            // shifts. If no candidate sits exactly there, the search falls back to non-"off" cards
            // strictly after it.
            if (isPreActualAfterMust && !shiftVo.getPreActualSignLast().isBefore(startUtc)) {
                list = list.stream()
                        .filter(sign -> sign.getSignPointUtc().isEqual(shiftVo.getPreActualSignLast()))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(list)) {
                    list = signCardList.stream()
                            .filter(sign -> !StringUtils.equals("off", sign.getAccessTag())
                                    && sign.getSignPointUtc().isAfter(shiftVo.getPreActualSignLast()))
                            .collect(Collectors.toList());
                }
            } else {
                // Without a usable actual point, the card must be strictly after the previous must
                // point, even in share mode.
                if (isPreMustLast) {
                    list = list.stream().filter(sign -> sign.getSignPointUtc()
                            .isAfter(shiftVo.getPreMustSignLast())).collect(Collectors.toList());
                }
            }
        } else {
            // Without sharing, the card must be strictly after whichever previous point the flags
            // selected.
            if (isPreActualAfterMust) {
                list = list.stream().filter(sign -> sign.getSignPointUtc()
                        .isAfter(shiftVo.getPreActualSignLast())).collect(Collectors.toList());
            } else {
                if (isPreMustLast) {
                    list = list.stream().filter(sign -> sign.getSignPointUtc()
                            .isAfter(shiftVo.getPreMustSignLast())).collect(Collectors.toList());
                }
            }
        }

        if (!CollectionUtils.isEmpty(list)) {
            signCard = list.get(0);
        }
        return signCard;

    }

    /**
     * Chooses the last punch for an off-shift range, mirroring getOffShiftFirstSignCard. Cards
     * tagged "on" are excluded and candidates must precede the next shift's first point. With card
     * sharing, a next actual point not after the range end may be reused exactly. The final
     * remaining card in list order is returned, or null when none is left.
     */
    public static SignCard getOffShiftLastSignCard(OffRangeVo offRangeVo,
                                                   ShiftVo shiftVo, MatchVo matchVo,
                                                   List<SignCard> signCardList, LocalDateTime firstDateTime) {
        LocalDateTime endUtc = offRangeVo.getRangeEnd();
        SignCard signCard = null;
        List<SignCard> list = signCardList.stream().filter(sign ->
                !StringUtils.equals("on", sign.getAccessTag())).collect(Collectors.toList());
        // Mirror of the first-punch flags: the next actual point wins when it is strictly before
        // the must point or the must point is absent; otherwise the must point applies, or neither
        // when both are null.
        boolean isNextActualBeforeMust = null != shiftVo.getNextActualSignFirst()
                && (null == shiftVo.getNextMustSignFirst()
                || shiftVo.getNextActualSignFirst().isBefore(shiftVo.getNextMustSignFirst()));
        boolean isNextMustFirst = null != shiftVo.getNextMustSignFirst()
                && (null == shiftVo.getNextActualSignFirst()
                || !shiftVo.getNextActualSignFirst().isBefore(shiftVo.getNextMustSignFirst()));
        if (matchVo.getTakeCardRule().isCardShare()) {
            if (isNextActualBeforeMust && !shiftVo.getNextActualSignFirst().isAfter(endUtc)) {
                list = list.stream()
                        .filter(sign -> sign.getSignPointUtc().isEqual(shiftVo.getNextActualSignFirst()))
                        .collect(Collectors.toList());
                // If no card sits exactly at the shared next point, the fallback takes non-"on"
                // cards strictly before it.
                if (CollectionUtils.isEmpty(list)) {
                    list = signCardList.stream()
                            .filter(sign -> !StringUtils.equals("on", sign.getAccessTag())
                                    && sign.getSignPointUtc().isBefore(shiftVo.getNextActualSignFirst()))
                            .collect(Collectors.toList());
                }
            } else if (isNextMustFirst) {
                list = list.stream()
                        .filter(sign -> sign.getSignPointUtc().isBefore(shiftVo.getNextMustSignFirst()))
                        .collect(Collectors.toList());
            }
        } else {
            if (isNextActualBeforeMust) {
                list = list.stream().filter(sign -> sign.getSignPointUtc()
                        .isBefore(shiftVo.getNextActualSignFirst())).collect(Collectors.toList());
            } else {
                if (isNextMustFirst) {
                    list = list.stream().filter(sign -> sign.getSignPointUtc()
                            .isBefore(shiftVo.getNextMustSignFirst())).collect(Collectors.toList());
                }
            }
        }
        // With no first punch, the last candidate is returned directly.
        if (null == firstDateTime && !CollectionUtils.isEmpty(list))
            return list.get(list.size() - 1);
        // With a first punch, only candidates strictly after it count. If none remain, the list is
        // now empty and null is returned, so a lone punch is never reused as the last one.
        if (null != firstDateTime && !CollectionUtils.isEmpty(list)) {
            list = list.stream().filter(sign -> sign.getSignPointUtc().isAfter(firstDateTime)).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(list)) {
                return list.get(list.size() - 1);
            }
        }
        if (!CollectionUtils.isEmpty(list)) {
            signCard = list.get(list.size() - 1);
        }
        return signCard;

    }

    /**
     * Replaces stored multi-card results for the task: rows of the task's dates and files are
     * deleted first, sparing retained ranges, then each MultiCard in the set is saved as a header
     * with its entry rows.
     */
    private static void batchSaveMultiCards(MatchTaskVo taskVo) {
        HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
        // Deletion runs even when the set is empty, so a rerun that produces no multi cards still
        // clears earlier results for the range.
        removeCurrentEffectiveCards(multiCardHelper, taskVo);
        Set<MultiCard> multiCards = taskVo.getMultiCardSet();
        if (null != multiCards && multiCards.size() > 0) {
            DynamicObjectCollection collection = new DynamicObjectCollection();
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpm_multicard");
            for (MultiCard multiCard : multiCards) {
                DynamicObject multiResult = new DynamicObject(mainEntityType);
                multiResult.set("attperson", multiCard.getAttPersonId());
                multiResult.set("org", multiCard.getOrgId());
                multiResult.set("attcard", multiCard.getAttCard());
                // LocalDate and LocalDateTime values are turned into Date at the JVM default zone,
                // the same zone used when reading them back elsewhere here.
                multiResult.set("shiftdate", Date.from(multiCard.getShiftDate().atStartOfDay()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                multiResult.set("shift", multiCard.getShiftId());
                multiResult.set("attfile", multiCard.getAttFileId());
                multiResult.set("attfilebo", multiCard.getAttFileBoId());
                multiResult.set("week", multiCard.getWeek());
                multiResult.set("datetype", multiCard.getDateTypeId());
                DynamicObjectCollection multiEntryCollection = new DynamicObjectCollection();
                // The entry row type is taken from the new header's own entryentity collection, so
                // rows match the wtpm_multicard metadata.
                DynamicObjectType multiEntity = multiResult.getDynamicObjectCollection("entryentity").getDynamicObjectType();
                int seq = 0;
                for (MultiCardEntry entry : multiCard.getEntryList()) {
                    DynamicObject row = new DynamicObject(multiEntity);
                    // seq starts at 0 and follows entry list order, which keeps the first and last
                    // entries in position for batchUpdateMultiCards.
                    row.set("seq", seq++);
                    row.set("attpersonid", entry.getAttPersonId());
                    row.set("matchdate", Date.from(multiCard.getShiftDate().atStartOfDay()
                            .atZone(ZoneId.systemDefault()).toInstant()));
                    row.set("mustpoint", null != entry.getMustPoint()
                            ? Date.from(entry.getMustPoint().atZone(ZoneId.systemDefault()).toInstant()) : null);
                    row.set("pointdesc", entry.getPointDescId());
                    row.set("pointtag", entry.getPointTag());
                    row.set("effectivepoint", null != entry.getEffectivePoint()
                            ? Date.from(entry.getEffectivePoint().atZone(ZoneId.systemDefault()).toInstant()) : null);
                    row.set("multipointutc", null != entry.getMultiPointUtc()
                            ? Date.from(entry.getMultiPointUtc().atZone(ZoneId.systemDefault()).toInstant()) : null);
                    row.set("timezone", entry.getTimeZoneId());
                    row.set("source", entry.getSourceId());
                    row.set("device", entry.getDeviceId());
                    row.set("accesstag", entry.getAccessTag());
                    row.set("applyreason", entry.getApplyReasonId());
                    row.set("presetbiz1", entry.getPresetBiz1());
                    row.set("presetbiz2", entry.getPresetBiz2());
                    multiEntryCollection.add(row);
                }
                multiResult.set("entryentity", multiEntryCollection);
                collection.add(multiResult);
            }
            multiCardHelper.save(collection);
        }
    }

    /**
     * Patches stored multi cards that lie just outside the task range, which
     * removeCurrentEffectiveCards does not delete. For the day before the task start, the last
     * entry takes the person's off sign card for that date. updateMultiCardNextDay then patches
     * the first entry of the day after the end. Both go out in one save.
     */
    private static void batchUpdateMultiCards(MatchTaskVo taskVo) {
        HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
        Map<Long, Map<LocalDate, SignCard>> offSignMap = taskVo.getOffSignMap();
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // Only the single date start minus one day is patched; entries of offSignMap for other
        // dates are skipped.
        LocalDate start = taskVo.getStart().minusDays(1L);
        if (!HRMapUtils.isEmpty(offSignMap)) {
            for (Map.Entry<Long, Map<LocalDate, SignCard>> entry : offSignMap.entrySet()) {
                Map<LocalDate, DynamicObject> multiMap = taskVo.getMultiMap().get(entry.getKey());
                // multiMap is filled by getWorkEffectivePoints; persons without a stored card for
                // that date are skipped.
                if (HRMapUtils.isEmpty(multiMap) || null == multiMap.get(start)) {
                    continue;
                }
                for (Map.Entry<LocalDate, SignCard> signCardEntry : entry.getValue().entrySet()) {
                    if (!signCardEntry.getKey().isEqual(start)) {
                        continue;
                    }
                    DynamicObject multiDy = multiMap.get(signCardEntry.getKey());
                    if (null == multiDy) {
                        continue;
                    }
                    SignCard signCard = signCardEntry.getValue();
                    DynamicObjectCollection entryEntity = multiDy.getDynamicObjectCollection("entryentity");
                    // The card's entry collection must hold at least one row, since the last row
                    // is read without a size check.
                    DynamicObject lastRow = entryEntity.get(entryEntity.size() - 1);
                    // The tag uses the sign card's own timeDiff to reach local time before
                    // comparing with the stored day.
                    String pointTag = getPointTag(signCard.getSignPointUtc(),
                            signCardEntry.getKey(), signCard.getTimeDiff());
                    lastRow.set("pointtag", pointTag);
                    lastRow.set("effectivepoint", WTCDateUtils.toDate(signCard.getSignPoint()));
                    lastRow.set("multipointutc", WTCDateUtils.toDate(signCard.getSignPointUtc()));
                    lastRow.set("timezone", signCard.getTimeZoneId());
                    lastRow.set("source", signCard.getSource());
                    lastRow.set("device", signCard.getDeviceId());
                    lastRow.set("accesstag", signCard.getAccessTag());
                    collection.add(multiDy);
                }
            }
        }
        // The next-day patches are appended to the same collection, so one save writes both sides.
        updateMultiCardNextDay(taskVo, collection);
        multiCardHelper.save(collection);
    }

    /**
     * Next-day half of batchUpdateMultiCards. For each person with an on sign card dated the day
     * after the task end and a stored multi card for that day, the first entry row is overwritten
     * with that punch and its tag, and the card is added to the collection.
     */
    private static void updateMultiCardNextDay(MatchTaskVo taskVo,
                                               DynamicObjectCollection collection) {
        LocalDate end = taskVo.getEnd().plusDays(1L);
        Map<Long, Map<LocalDate, SignCard>> onSignMap = taskVo.getOnSignMap();
        if (!HRMapUtils.isEmpty(onSignMap)) {
            for (Map.Entry<Long, Map<LocalDate, SignCard>> entry : onSignMap.entrySet()) {
                Map<LocalDate, DynamicObject> multiMap = taskVo.getMultiMap().get(entry.getKey());
                if (HRMapUtils.isEmpty(multiMap) || null == multiMap.get(end)) {
                    continue;
                }
                for (Map.Entry<LocalDate, SignCard> signCardEntry : entry.getValue().entrySet()) {
                    if (!signCardEntry.getKey().isEqual(end)) {
                        continue;
                    }
                    DynamicObject multiDy = multiMap.get(signCardEntry.getKey());
                    if (null == multiDy) {
                        continue;
                    }
                    SignCard signCard = signCardEntry.getValue();
                    DynamicObjectCollection entryEntity = multiDy.getDynamicObjectCollection("entryentity");
                    DynamicObject firstRow = entryEntity.get(0);
                    String pointTag = getPointTag(signCard.getSignPointUtc(),
                            signCardEntry.getKey(), signCard.getTimeDiff());
                    firstRow.set("pointtag", pointTag);
                    firstRow.set("effectivepoint", WTCDateUtils.toDate(signCard.getSignPoint()));
                    firstRow.set("multipointutc", WTCDateUtils.toDate(signCard.getSignPointUtc()));
                    firstRow.set("timezone", signCard.getTimeZoneId());
                    firstRow.set("source", signCard.getSource());
                    firstRow.set("device", signCard.getDeviceId());
                    firstRow.set("accesstag", signCard.getAccessTag());
                    collection.add(multiDy);
                }
            }
        }
    }

    /**
     * Deletes a result entity's rows whose shift date lies in the task's date range and whose file
     * bo is in the task, inclusive on both ends. With an empty retainMap everything matching goes
     * at once. Otherwise ids are queried, grouped by file bo, and rows inside each file's retained
     * range are kept before deleting by id.
     */
    private static void removeCurrentEffectiveCards(HRBaseServiceHelper cardHelper, MatchTaskVo taskVo) {
        QFilter filterDefault = new QFilter("shiftdate", ">=", taskVo.getStartDate())
                .and(new QFilter("shiftdate", "<=", taskVo.getEndDate()))
                .and(new QFilter("attfile.boid", "in", taskVo.getAttFileBoIds()));
        if (HRMapUtils.isEmpty(taskVo.getRetainMap())) {
            cardHelper.deleteByFilter(new QFilter[]{filterDefault});
            return;
        }

        String selectStr = "id,shiftdate,attfilebo.id";
        if (LOG.isInfoEnabled()) {
            LOG.info("cardmatch,delete[{}],query data", cardHelper.getEntityName());
        }
        DynamicObject[] dynamicObjects = cardHelper.query(selectStr, new QFilter[]{filterDefault});
        Map<Long, List<DynamicObject>> map = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(dy -> dy.getLong("attfilebo.id")));
        // Every queried id starts as removable; notRemoveRetainIds then takes out the retained
        // ones.
        Set<Long> removeIds = Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        if (LOG.isInfoEnabled()) {
            LOG.info("cardmatch,delete[{}],need retain data group size[{}]", cardHelper.getEntityName(), taskVo.getRetainMap().size());
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : map.entrySet()) {
            String dateRangeStr = taskVo.getRetainMap().get(entry.getKey());
            if (HRStringUtils.isEmpty(dateRangeStr)) {
                continue;
            }
            // The retained range is stored by retainFrozenDate as "startMillis_endMillis"; both
            // parts are parsed as epoch milliseconds.
            String[] dateStr = dateRangeStr.split("_");
            long start = Long.parseLong(dateStr[0]);
            long end = Long.parseLong(dateStr[1]);
            notRemoveRetainIds(entry.getValue(), removeIds, start, end);
        }
        cardHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", removeIds)});
    }

    /**
     * Keeps rows whose shift date lies within [start, end] inclusive by removing their ids from
     * removeIds. If start is after end, no date qualifies and nothing is kept.
     */
    private static void notRemoveRetainIds(List<DynamicObject> dys, Set<Long> removeIds,
                                           long start, long end) {
        if (HRCollUtil.isEmpty(dys)) {
            return;
        }
        for (DynamicObject dy : dys) {
            Date shiftDate = dy.getDate("shiftdate");
            Long id = dy.getLong("id");
            if (shiftDate.before(HRDateTimeUtils.convertDate(start))
                    || shiftDate.after(HRDateTimeUtils.convertDate(end))) {
                continue;
            }
            removeIds.remove(id);
        }
    }

    /**
     * Returns the shift id rostered for the exact date, ignoring entries with shift id 0. Entries
     * with roster type "1" take precedence over type "0", and within a type the first match in
     * list order wins. Returns null when neither type matches. When isCurrentDate is true, the
     * chosen entry's date type is also stored on matchVo.
     */
    public static Long getShiftId(List<DutyShift> dutyShiftList,
                                  Date date, boolean isCurrentDate, MatchVo matchVo) {
        if (CollectionUtils.isEmpty(dutyShiftList)) {
            return null;
        }
        // Dates are compared by millisecond value, so the roster date and the argument must carry
        // the same time of day.
        List<DutyShift> factDutyShiftList = dutyShiftList.stream().filter(element -> element.getRosterDate().getTime()
                == date.getTime() && element.getShiftId() != 0L && StringUtils.equals(element.getRosterType(), "1"))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(factDutyShiftList)) {
            List<DutyShift> planDutyShiftList = dutyShiftList.stream().filter(element ->
                            element.getRosterDate().getTime() == date.getTime() && element.getShiftId() != 0L
                                    && StringUtils.equals(element.getRosterType(), "0"))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(planDutyShiftList)) {
                if (isCurrentDate) {
                    matchVo.setDateTypeId(planDutyShiftList.get(0).getDateTypeModel().getId());
                }
                return planDutyShiftList.get(0).getShiftId();
            }
            return null;
        } else {
            if (isCurrentDate) {
                matchVo.setDateTypeId(factDutyShiftList.get(0).getDateTypeModel().getId());
            }
            return factDutyShiftList.get(0).getShiftId();
        }
    }

    /**
     * Builds the ordered must-sign points of a shift for matchDate. Each eligible detail is split
     * into a start-only copy and an end-only copy. Each TimeSeq is listed once per start rule and
     * once per end rule it has, so both lists line up by position. If they do not line up, or
     * copying fails, an empty list is returned.
     */
    public static List<MustSignInfoVo> getShiftMustSignList(List<ShiftDetail> details,
                                                            List<TimeSeq> timeSeqList, LocalDate matchDate) {
        List<ShiftDetail> mustDetails = getMustSignShiftDetails(details);
        List<MustSignInfoVo> mustSignInfoList = new ArrayList<>();
        if (CollectionUtils.isEmpty(timeSeqList)) {
            return mustSignInfoList;
        }
        // Example: one detail with start and end flags and one TimeSeq with both rules give
        // timeSeqs [seq, seq] and shiftSeq [startCopy, endCopy], so position 0 becomes the sign-on
        // point and position 1 the sign-off point.
        List<TimeSeq> timeSeqs = new ArrayList<>(timeSeqList.size());
        for (TimeSeq seq : timeSeqList) {
            if (HRStringUtils.isNotEmpty(seq.getStartTakeCardRule())) {
                timeSeqs.add(seq);
            }
            if (HRStringUtils.isNotEmpty(seq.getEndTakeCardRule())) {
                timeSeqs.add(seq);
            }
        }
        List<ShiftDetail> shiftSeq = new ArrayList<>(timeSeqList.size());
        try {
            for (ShiftDetail detail : mustDetails) {
                if (detail.isWorkTimeStart()) {
                    ShiftDetail start = new ShiftDetail();
                    // BeanUtils.copyProperties copies from the second argument into the first.
                    // Clearing the opposite flag afterwards makes each copy produce exactly one
                    // point in the loop below.
                    BeanUtils.copyProperties(start, detail);
                    start.setWorkTimeEnd(false);
                    start.setWorkTime(detail.getWorkTime());
                    start.setStartPunchCardPointEntryId(detail.getStartPunchCardPointEntryId());
                    shiftSeq.add(start);
                }
                if (detail.isWorkTimeEnd()) {
                    ShiftDetail end = new ShiftDetail();
                    BeanUtils.copyProperties(end, detail);
                    end.setWorkTimeStart(false);
                    end.setWorkTime(detail.getWorkTime());
                    end.setEndPunchCardPointEntryId(detail.getEndPunchCardPointEntryId());
                    shiftSeq.add(end);
                }
            }
        } catch (Exception exception) {
            LOG.warn("取卡匹配,应打卡点处理异常", exception);
            return mustSignInfoList;
        }
        // matchTakeShape checks that counts match and that every start copy meets a start rule and
        // every end copy an end rule at the same position.
        boolean isNotSame = !matchTakeShape(shiftSeq, timeSeqs);
        if (isNotSame) {
            return mustSignInfoList;
        }
        for (int index = 0; index < shiftSeq.size(); index++) {
            ShiftDetail detail = shiftSeq.get(index);
            TimeSeq timeSeq = timeSeqs.get(index);
            if (detail.isWorkTimeStart()) {
                // The point is local time for matchDate; the detail's punch-card point entry id is
                // attached so the result can be traced back to the shift.
                LocalDateTime localDateTime = getAbsoluteDateTime(matchDate,
                        detail.getRefStartDay(), detail.getShiftStartDate());
                MustSignInfoVo mustSignInfo = getMustSignInfo(matchDate, localDateTime, true, timeSeq);
                mustSignInfo.setShiftParPointId(detail.getStartPunchCardPointEntryId());
                mustSignInfoList.add(mustSignInfo);
            }
            if (detail.isWorkTimeEnd()) {
                LocalDateTime localDateTime = getAbsoluteDateTime(matchDate,
                        detail.getRefEndDay(), detail.getShiftEndDate());
                MustSignInfoVo mustSignInfo = getMustSignInfo(matchDate, localDateTime, false, timeSeq);
                mustSignInfo.setShiftParPointId(detail.getEndPunchCardPointEntryId());
                mustSignInfoList.add(mustSignInfo);
            }
        }
        return mustSignInfoList;
    }

    /**
     * Keeps details that have a start or end flag and whose out-work type is not "B"; input order
     * is kept.
     */
    private static List<ShiftDetail> getMustSignShiftDetails(List<ShiftDetail> details) {
        List<ShiftDetail> mustDetails = new ArrayList<>(details.size());
        for (ShiftDetail detail : details) {
            String outWorkType = detail.getOutWorkType();
            boolean isRestOrNotSign = StringUtils.equals(outWorkType, "B")
                    || !detail.isWorkTimeStart() && !detail.isWorkTimeEnd();
            if (isRestOrNotSign) {
                continue;
            }
            mustDetails.add(detail);
        }
        return mustDetails;
    }

    /**
     * Returns false when the lists differ in length. A start detail needs a non-empty start rule
     * at the same position; any other detail that is a work-time end needs a non-empty end rule.
     * The index advances once per detail.
     */
    private static boolean matchTakeShape(List<ShiftDetail> shiftSeq, List<TimeSeq> timeSeqList) {
        if (shiftSeq.size() != timeSeqList.size()) {
            return false;
        }
        int num = 0;
        for (ShiftDetail detail : shiftSeq) {
            TimeSeq timeSeq = timeSeqList.get(num);
            boolean sTakeCardRule = !StringUtils.isEmpty(timeSeq.getStartTakeCardRule());
            if (detail.isWorkTimeStart() && !sTakeCardRule) {
                return false;
            }
            if (sTakeCardRule && detail.isWorkTimeStart()) {
                num++;
                continue;
            }
            boolean eTakeCardRule = !StringUtils.isEmpty(timeSeq.getEndTakeCardRule());
            if (detail.isWorkTimeEnd() && !eTakeCardRule) {
                return false;
            }
            num++;
        }
        return true;
    }

    /**
     * Returns the first card, in list order, that falls within the UTC span of a shift detail,
     * both ends inclusive. Details are tried in order and the first one with any card decides.
     * Returns null when no detail range holds a card.
     */
    public static SignCard getFirstSignCard(MatchVo matchVo, List<SignCard> signCards,
                                            List<ShiftDetail> details, LocalDate matchDate) {
        SignCard signCard = null;
        for (ShiftDetail shiftDetail : details) {
            LocalDateTime start = getAbsoluteDateTime(matchDate, shiftDetail.getRefStartDay(), shiftDetail.getShiftStartDate());
            // Local shift times are moved to UTC by subtracting timeDiff hours, matching the
            // signPointUtc basis.
            LocalDateTime startFinal = start.minusHours(matchVo.getTimeDiff());
            LocalDateTime end = getAbsoluteDateTime(matchDate, shiftDetail.getRefEndDay(), shiftDetail.getShiftEndDate());
            LocalDateTime endFinal = end.minusHours(matchVo.getTimeDiff());
            List<SignCard> legalSignCards = signCards.stream().filter(sign ->
                    (startFinal.isBefore(sign.getSignPointUtc()) && endFinal.isAfter(sign.getSignPointUtc()))
                            || startFinal.equals(sign.getSignPointUtc()) || endFinal.equals(sign.getSignPointUtc())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(legalSignCards)) {
                signCard = legalSignCards.get(0);
                break;
            }
        }
        return signCard;
    }

    /**
     * Sets the attendance mode from the first schedule row whose bsed..bsled range covers the date
     * inclusively. With no rows for the file, or no covering row, the mode is left unchanged.
     */
    public static void setAttMode(MatchTaskVo taskVo, Date date, MatchVo matchVo) {
        List<DynamicObject> modeEntry = taskVo.getAttModeMap().get(matchVo.getAttFileBoId());
        if (null == modeEntry) {
            return;
        }
        for (DynamicObject attMode : modeEntry) {
            if (attMode.getDate("bsed") != null && attMode.getDate("bsed").compareTo(date) <= 0
                    && attMode.getDate("bsled") != null && attMode.getDate("bsled").compareTo(date) >= 0) {
                matchVo.setAttMode(attMode.getString(AttFileScheduleEnum.MODE.getKey()));
                break;
            }
        }
    }

    /**
     * Sets the time-zone offset, id and number for the date, plus the offsets for the previous and
     * next days, from the file's time-zone rows. There is no break, so when several rows cover a
     * day the last one in the list wins. A day with no covering row leaves its field unchanged.
     */
    public static void setTimeZone(MatchTaskVo taskVo, LocalDate date, MatchVo matchVo) {
        List<DynamicObject> entry = taskVo.getTimeZoneMap().get(matchVo.getAttFileBoId());
        if (CollectionUtils.isEmpty(entry)) {
            LOG.info("取卡匹配任务,考勤人[{}]在考勤日期[{}]不存在考勤档案的时区信息",
                    matchVo.getAttPersonId(), date);
            return;
        }
        LocalDate preDate = date.minusDays(1);
        LocalDate nextDate = date.plusDays(1);
        for (DynamicObject timeZone : entry) {
            LocalDate start = timeZone.getDate("bsed").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate end = timeZone.getDate("bsled").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            int timeDiff = timeZone.getInt("tz.timedif");
            if (start != null && start.compareTo(date) <= 0
                    && end != null && end.compareTo(date) >= 0) {
                matchVo.setTimeDiff(timeDiff);
                matchVo.setTimeZoneId(timeZone.getLong("tz.id"));
                matchVo.setTimeZoneNo(timeZone.getString("tz.number"));
            }
            // The neighbour offsets are checked separately. Example: a row ending on the match
            // date sets the current and previous offsets, while the next-day offset must come from
            // another row.
            if (start != null && start.compareTo(preDate) <= 0
                    && end != null && end.compareTo(preDate) >= 0) {
                matchVo.setPreTimeDiff(timeDiff);
            }
            if (start != null && start.compareTo(nextDate) <= 0
                    && end != null && end.compareTo(nextDate) >= 0) {
                matchVo.setNextTimeDiff(timeDiff);
            }
        }
    }

    /**
     * Sets the attendance card number from the first schedule row whose bsed..bsled range covers
     * the date inclusively; no rows or no cover leaves it unchanged.
     */
    public static void setAttCard(MatchTaskVo taskVo, Date date, MatchVo matchVo) {
        List<DynamicObject> cardEntry = taskVo.getAttCardMap().get(matchVo.getAttFileBoId());
        if (null == cardEntry) {
            return;
        }
        for (DynamicObject attCard : cardEntry) {
            if (attCard.getDate("bsed") != null && attCard.getDate("bsed").compareTo(date) <= 0
                    && attCard.getDate("bsled") != null && attCard.getDate("bsled").compareTo(date) >= 0) {
                matchVo.setAttCardNo(attCard.getString(AttFileScheduleEnum.CARD.getKey()));
                break;
            }
        }
    }

    /**
     * Checks whether a file's date may be edited as multi-card data. Each failure message is the
     * date as yyyy-MM-dd followed by a localized reason, and null means allowed. The frozen check
     * runs first; then the mode must be present and neither NO_CARD nor ONES_CARD.
     */
    public static String isLegalAttFile(Date date, Long attPersonId, Long attFileBoId) {
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        String dateString = WTCDateUtils.date2Str(date, "yyyy-MM-dd");
        String frozenMsg = isFrozenAttFile(date, attPersonId);
        if (HRStringUtils.isNotEmpty(frozenMsg)) {
            return frozenMsg;
        }
        Set<Long> attFileBoIds = new HashSet<>(2);
        attFileBoIds.add(attFileBoId);
        AttFileScheduleQueryParam attParam = new AttFileScheduleQueryParam();
        attParam.setFileBoIdSet(attFileBoIds);
        Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().
                queryAttFileSchedule(AttFileScheduleEnum.MODE, attParam);
        // A null schedule map is reported separately. A file with no entry, or no row covering the
        // date, gives an empty mode from getAttMode and falls into the no-card message below.
        if (attModeMap == null) {
            String msg = ResManager.loadKDString("不存在考勤方式", "CardMatchHelper_1",
                    "wtc-wtpm-business");
            return dateString + msg;
        }
        List<DynamicObject> modeEntry = attModeMap.get(attFileBoId);
        String attMode = CardMatchHelper.getAttMode(modeEntry, localDate);
        if (StringUtils.isEmpty(attMode) || AttModeEnum.NO_CARD.getCode().equals(attMode)) {
            String msg = ResManager.loadKDString("考勤方式为不打卡", "CardMatchHelper_2",
                    "wtc-wtpm-business");
            return dateString + msg;
        }
        if (!StringUtils.isEmpty(attMode) && AttModeEnum.ONES_CARD.getCode().equals(attMode)) {
            String msg = ResManager.loadKDString("考勤方式为一次卡", "CardMatchHelper_3",
                    "wtc-wtpm-business");
            return dateString + msg;
        }
        return null;
    }

    /**
     * Returns the dated localized message when the person has no attendance file on the date, or
     * when the date lies in the first file's frozen range, both ends inclusive; otherwise null.
     */
    public static String isFrozenAttFile(Date date, Long attPersonId) {
        String dateString = WTCDateUtils.date2Str(date, "yyyy-MM-dd");
        AttFileQueryParam param = new AttFileQueryParam(date, date, attPersonId.longValue());
        String queryFields = "id,wtteinfo.frozenstartdate,wtteinfo.frozenenddate";
        param.setProperties(queryFields);
        // The query runs with authorization checking switched off, so the result does not depend
        // on the current user's data permission.
        param.setAuthCheck(false);
        List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        if (CollectionUtils.isEmpty(attFileList)) {
            String msg = ResManager.loadKDString("不存在考勤档案", "CardMatchHelper_0",
                    "wtc-wtpm-business");
            return dateString + msg;
        }
        Date frozenStart = attFileList.get(0).getDate("wtteinfo.frozenstartdate");
        Date frozenEnd = attFileList.get(0).getDate("wtteinfo.frozenenddate");
        // The date counts as frozen only when both frozen bounds are set and it lies between them.
        if (null != frozenStart && !date.before(frozenStart)) {
            if (null != frozenEnd && !date.after(frozenEnd)) {
                String msg = ResManager.loadKDString("人员考勤期间已冻结，不允许修改。",
                        "CardMatchHelper_10", "wtc-wtpm-business");
                return dateString + msg;
            }
        }
        return null;
    }

    /**
     * Returns the mode of the first row whose bsed..bsled range covers the date, or an empty
     * string when modeEntry is null or no row covers it.
     */
    public static String getAttMode(List<DynamicObject> modeEntry, LocalDate date) {
        String attMode = "";
        if (null == modeEntry) {
            return attMode;
        }
        for (DynamicObject element : modeEntry) {
            LocalDate start = element.getDate("bsed").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate end = element.getDate("bsled").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            if (start != null && start.compareTo(date) <= 0
                    && end != null && end.compareTo(date) >= 0) {
                attMode = element.getString(AttFileScheduleEnum.MODE.getKey());
                break;
            }
        }
        return attMode;
    }

    /**
     * Returns null when the duty-shift service yields a shift for the file on that date. A missing
     * response or no shift gives the same dated "no shift" message.
     */
    public static String isLegalShift(Date date, @Deprecated Long attPersonId, Long attFileBoId) {
        String dateString = WTCDateUtils.date2Str(date, "yyyy-MM-dd");
        List<Long> attFileBoIds = new ArrayList<>(1);
        attFileBoIds.add(attFileBoId);
        DutyShiftResponse dutyShifts = EvaluationServiceHelper
                .getDutyShiftsByAttFileBoId(attFileBoIds, date, date);
        if (HRObjectUtils.isEmpty(dutyShifts)) {
            String msg = ResManager.loadKDString("未设置排班", "CardMatchHelper_4",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else {
            Optional<Shift> shifts = dutyShifts.getShiftByAttFileBoId(attFileBoId, date);
            if (shifts.isPresent()) {
                return null;
            } else {
                String msg = ResManager.loadKDString("未设置排班", "CardMatchHelper_4",
                        "wtc-wtpm-business");
                return dateString + msg;
            }
        }
    }

    /**
     * Limits how a manual edit may retag a punch and returns the timestamped message for a
     * disallowed change. For the first punch (isFirst), a current tag may only become
     * MANUAL_PREVIOUS and a next tag only MANUAL_CURRENT. For the last punch, a current tag may
     * only become MANUAL_NEXT and a previous tag only MANUAL_CURRENT. Any other old tag returns
     * null.
     */
    public static String isLegalTag(boolean isFirst, String oldPointTag, String pointTag, Date signPoint) {
        String dateString = WTCDateUtils.date2Str(signPoint, "yyyy-MM-dd HH:mm:ss");
        // Example: isFirst with old tag AUTO_CURRENT and new tag MANUAL_CURRENT is rejected; the
        // same old tag with new MANUAL_PREVIOUS passes every branch and returns null.
        if (isFirst && PointTagEnum.AUTO_CURRENT.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_PREVIOUS.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为前一个班次下班卡", "CardMatchHelper_6",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (isFirst && PointTagEnum.MANUAL_CURRENT.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_PREVIOUS.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为前一个班次下班卡", "CardMatchHelper_6",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (isFirst && PointTagEnum.AUTO_NEXT.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_CURRENT.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为当天班次下班卡", "CardMatchHelper_7",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (isFirst && PointTagEnum.MANUAL_NEXT.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_CURRENT.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为当天班次下班卡", "CardMatchHelper_7",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (!isFirst && PointTagEnum.AUTO_CURRENT.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_NEXT.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为后一个班次上班卡", "CardMatchHelper_8",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (!isFirst && PointTagEnum.MANUAL_CURRENT.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_NEXT.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为后一个班次上班卡", "CardMatchHelper_8",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (!isFirst && PointTagEnum.AUTO_PREVIOUS.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_CURRENT.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为当天班次上班卡", "CardMatchHelper_9",
                    "wtc-wtpm-business");
            return dateString + msg;
        } else if (!isFirst && PointTagEnum.MANUAL_PREVIOUS.getCode().equals(oldPointTag)
                && !PointTagEnum.MANUAL_CURRENT.getCode().equals(pointTag)) {
            String msg = ResManager.loadKDString("只可改为当天班次上班卡", "CardMatchHelper_9",
                    "wtc-wtpm-business");
            return dateString + msg;
        }
        return null;
    }


    /**
     * Returns the cards whose UTC point lies within [start, end], both ends inclusive, in their
     * original order.
     */
    public static List<SignCard> getSignCardsInRange(LocalDateTime startDateTimeUtc,
                                                     LocalDateTime endDateTimeUtc,
                                                     List<SignCard> legalSignCards) {
        return legalSignCards.stream().filter(sign -> (startDateTimeUtc.isBefore(sign.getSignPointUtc())
                && endDateTimeUtc.isAfter(sign.getSignPointUtc()))
                || startDateTimeUtc.equals(sign.getSignPointUtc())
                || endDateTimeUtc.equals(sign.getSignPointUtc())).collect(Collectors.toList());
    }

    /**
     * Computes the earliest UTC start of an off range, so it never reaches back into the previous
     * day's shift. The bound is the previous day's recorded work end plus one second, or, without
     * one, the end of that shift's last detail in UTC minus one second. The later of that bound
     * and startDateTime is returned. Without a previous shift, startDateTime comes back unchanged.
     */
    public static LocalDateTime getOffStart(MatchTaskVo taskVo, Shift preShift,
                                            MatchVo matchVo,
                                            LocalDate preDate,
                                            LocalDateTime startDateTime) {
        LocalDateTime lastDateTime = null;
        if (!HRObjectUtils.isEmpty(preShift)) {
            LocalDateTime preActualSignLast = null;
            Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
            if (null != workEndMap) {
                preActualSignLast = workEndMap.get(preDate);
            }
            if (null != preActualSignLast) {
                lastDateTime = preActualSignLast.plusSeconds(1L);
            } else {
                // Example: timeDiff 8 and a last detail ending 18:00 local on preDate give 10:00
                // UTC, so the bound is 09:59:59 UTC. The current day's timeDiff is applied to the
                // previous day here.
                if (null != preShift.getShiftDetailList() && preShift.getShiftDetailList().size() > 0) {
                    ShiftDetail detail = preShift.getShiftDetailList().get(preShift.getShiftDetailList().size() - 1);
                    lastDateTime = getAbsoluteDateTime(preDate, detail.getRefEndDay(), detail.getShiftEndDate());
                    LocalDateTime lastUtc = lastDateTime.minusHours(matchVo.getTimeDiff());
                    lastDateTime = lastUtc.minusSeconds(1L);
                }
            }
            if (null != lastDateTime) {
                startDateTime = startDateTime.isAfter(lastDateTime) ? startDateTime : lastDateTime;
            }
        }
        return startDateTime;
    }

    /**
     * Mirror of getOffStart for the end of an off range. The bound is the next day's recorded work
     * start plus one second or, without one, the first detail start of the next shift in UTC minus
     * one second. The earlier of that bound and endDateTime is returned.
     */
    public static LocalDateTime getOffEnd(MatchTaskVo taskVo, Shift nextShift,
                                          MatchVo matchVo,
                                          LocalDate nextDate,
                                          LocalDateTime endDateTime) {
        LocalDateTime firstDateTime = null;
        if (!HRObjectUtils.isEmpty(nextShift)) {
            LocalDateTime nextActualSignFirst = null;
            Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != workStartMap) {
                nextActualSignFirst = workStartMap.get(nextDate);
            }
            if (null != nextActualSignFirst) {
                firstDateTime = nextActualSignFirst.plusSeconds(1L);
            } else {
                if (null != nextShift.getShiftDetailList() && nextShift.getShiftDetailList().size() > 0) {
                    ShiftDetail detail = nextShift.getShiftDetailList().get(0);
                    firstDateTime = getAbsoluteDateTime(nextDate, detail.getRefStartDay(), detail.getShiftStartDate());
                    LocalDateTime firstUtc = firstDateTime.minusHours(matchVo.getTimeDiff());
                    firstDateTime = firstUtc.minusSeconds(1L);
                }
            }
            if (null != firstDateTime) {
                endDateTime = endDateTime.isBefore(firstDateTime) ? endDateTime : firstDateTime;
            }
        }
        return endDateTime;
    }

    /**
     * Loads sign cards of the given persons whose local signpoint lies between start and end
     * inclusive, and maps each kept row to a SignCard. Date fields are converted at the JVM
     * default zone, so signPointUtc holds the stored UTC value as a LocalDateTime.
     */
    public static List<SignCard> getSignCardsByAttPersons(Set<Long> personIds,
                                                          LocalDateTime start,
                                                          LocalDateTime end) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtpd_signcard");
        Date startDate = Date.from(start.atZone(ZoneId.systemDefault()).toInstant());
        Date endDate = Date.from(end.atZone(ZoneId.systemDefault()).toInstant());
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("signpoint", ">=", startDate);
        qFilters[1] = new QFilter("signpoint", "<=", endDate);
        qFilters[2] = new QFilter("attperson", "in", personIds);
        String selects = "id,signpoint,signpointutc, timezone.timedif, timezone.id,source.id, device.id, accesstag, pointTag, attperson.id,applyreason.id,status,presetbiz1,presetbiz2";
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(selects, qFilters);
        // Only rows whose status reads as true are kept; batchSaveSignCards writes status "1" for
        // new cards.
        List<DynamicObject> signCardList = Arrays.stream(dynamicObjects).filter(dy->dy.getBoolean("status")).collect(Collectors.toList());
        List<SignCard> result = new ArrayList<>(signCardList.size());
        for (DynamicObject data : signCardList) {
            SignCard signCard = new SignCard();
            signCard.setId(data.getLong("id"));
            signCard.setAttPersonId(data.getLong("attperson.id"));
            signCard.setTimeZoneId(data.getLong("timezone.id"));
            signCard.setTimeDiff(data.getInt("timezone.timedif"));
            LocalDateTime signPoint = data.getDate("signpoint").toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            signCard.setSignPoint(signPoint);
            LocalDateTime signPointUtc = data.getDate("signpointutc").toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            signCard.setSignPointUtc(signPointUtc);
            signCard.setSource(data.getLong("source.id"));
            signCard.setDeviceId(data.getLong("device.id"));
            signCard.setAccessTag(data.getString("accesstag"));
            signCard.setPointTag(data.getString("pointtag"));
            signCard.setApplyReasonId(data.getLong("applyreason.id"));
            signCard.setPresetBiz1(data.getString("presetbiz1"));
            signCard.setPresetBiz2(data.getString("presetbiz2"));
            result.add(signCard);
        }
        return result;
    }

    /**
     * Lists every calendar day from the day of start to the day of end, inclusive, after both are
     * cut to midnight. Example: start on day D at 15:00 and end on D+2 at 09:00 give [D, D+1,
     * D+2]. When start is after end, the loop is skipped and only the start's day is returned.
     */
    public static List<LocalDate> getLocalDates(MatchTaskVo taskVo, Date start, Date end, long attFileId) {
        List<LocalDate> result = new ArrayList<>(16);
        Date startDate = WTCDateUtils.getZeroDate(start);
        Date endDate = WTCDateUtils.getZeroDate(end);
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        while (startCal.before(endCal)) {
            LocalDate localDate = startCal.getTime().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            result.add(localDate);
            startCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        // After the loop, the calendar sits on the end day when start is not after end, so adding
        // it makes the range inclusive.
        LocalDate lastDate = startCal.getTime().toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate();
        result.add(lastDate);
        return result;
    }

    /**
     * Loads take-card config rows with status "C", iscurrentversion "0", datastatus in "1", "2" or
     * "0" and validity overlapping the dates as built by AttFileQueryHelper.getDateQFilter,
     * grouped by boid. getAllTakeRules and getAllShifts apply the same filters to their own
     * entities.
     */
    public static Map<Long, List<DynamicObject>> getAllTakeRuleConfigs(Date startDate, Date endDate) {
        HRBaseServiceHelper takeCardConfigHelper = new HRBaseServiceHelper("wtbd_takecardconfig");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter dateFilter = AttFileQueryHelper.getDateQFilter(startDate, endDate, true);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2", "0"));
        DynamicObject[] data = takeCardConfigHelper.loadDynamicObjectArray(new QFilter[]{
                statusFilter,
                versionFilter,
                dateFilter,
                dataStatusFilter
        });
        return Arrays.stream(data).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Same filter set as getAllTakeRuleConfigs, applied to wtbd_takecardrule and grouped by boid.
     */
    public static Map<Long, List<DynamicObject>> getAllTakeRules(Date startDate, Date endDate) {
        HRBaseServiceHelper takeCardRuleHelper = new HRBaseServiceHelper("wtbd_takecardrule");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter dateFilter = AttFileQueryHelper.getDateQFilter(startDate, endDate, true);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2", "0"));
        DynamicObject[] data = takeCardRuleHelper.loadDynamicObjectArray(new QFilter[]{
                statusFilter,
                versionFilter,
                dateFilter,
                dataStatusFilter
        });
        return Arrays.stream(data).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Same filter set as getAllTakeRuleConfigs, applied to wtbd_shift and grouped by boid.
     */
    public static Map<Long, List<DynamicObject>> getAllShifts(Date startDate, Date endDate) {
        HRBaseServiceHelper shiftHelper = new HRBaseServiceHelper("wtbd_shift");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter dateFilter = AttFileQueryHelper.getDateQFilter(startDate, endDate, true);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2", "0"));
        DynamicObject[] data = shiftHelper.loadDynamicObjectArray(new QFilter[]{
                statusFilter,
                versionFilter,
                dateFilter,
                dataStatusFilter
        });
        return Arrays.stream(data).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Deprecated loader of manual point-tag logs by vesting date, with no check against loaded
     * sign cards. Results are keyed person, then date, then "start" or "end". A later log for the
     * same key replaces an earlier one. Returns an empty map when nothing matches.
     */
    @Deprecated
    public static Map<Long, Map<LocalDate, Map<String, PointTagLog>>> getAllManualPointTag(
            Set<Long> attPersonIds,
            LocalDate start, LocalDate end) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_pointtaglog");
        QFilter startFilter = new QFilter("vestingdate", ">=",
                Date.from(start.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        QFilter endFilter = new QFilter("vestingdate", "<=",
                Date.from(end.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        QFilter attPersonFilter = new QFilter("attperson", "in", attPersonIds);
        DynamicObject[] data = serviceHelper.loadDynamicObjectArray(new QFilter[]{startFilter,
                endFilter, attPersonFilter});
        if (null == data || data.length == 0) {
            return new HashMap<>(2);
        }
        List<PointTagLog> list = new ArrayList<>(data.length);
        Arrays.stream(data).forEach(item -> {
            PointTagLog pointTagLog = new PointTagLog();
            LocalDate vestingDate = item.getDate("vestingdate")
                    .toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            pointTagLog.setVestingDate(vestingDate);
            LocalDateTime multiPoint = item.getDate("multipoint")
                    .toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            pointTagLog.setMultiPoint(multiPoint);
            LocalDateTime multiPointUtc = item.getDate("multipointutc")
                    .toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            pointTagLog.setMultiPointUtc(multiPointUtc);
            pointTagLog.setTimeZoneId(item.getLong("timezone.id"));
            pointTagLog.setWorkTag(item.getString("worktag"));
            pointTagLog.setAttPersonId(item.getLong("attperson.id"));
            pointTagLog.setSource(item.getLong("source.id"));
            pointTagLog.setDeviceId(item.getLong("device.id"));
            pointTagLog.setAccessTag(item.getString("accesstag"));
            pointTagLog.setPointTag(item.getString("pointtag"));
            list.add(pointTagLog);
        });
        Map<Long, List<PointTagLog>> map = list.stream().collect(Collectors
                .groupingBy(PointTagLog::getAttPersonId));
        Map<Long, Map<LocalDate, Map<String, PointTagLog>>> result = new HashMap<>(map.size());
        for (Map.Entry<Long, List<PointTagLog>> entry : map.entrySet()) {
            Long attPersonId = entry.getKey();
            List<PointTagLog> pointTagLogs = entry.getValue();
            Map<LocalDate, Map<String, PointTagLog>> localDateMap = new HashMap<>(pointTagLogs.size());
            for (PointTagLog pointTagLog : pointTagLogs) {
                // HRStringUtils.endsWithIgnoreCase on "0" and the log's work tag decides whether
                // the log is stored under "start" or "end".
                boolean workStart = HRStringUtils.endsWithIgnoreCase("0", pointTagLog.getWorkTag());
                Map<String, PointTagLog> pointTagLogMap = localDateMap.get(pointTagLog.getVestingDate());
                if (CollectionUtils.isEmpty(pointTagLogMap)) {
                    pointTagLogMap = new HashMap<>(2);
                }
                pointTagLogMap.put(workStart ? "start" : "end", pointTagLog);
                localDateMap.put(pointTagLog.getVestingDate(), pointTagLogMap);
            }
            result.put(attPersonId, localDateMap);
        }
        return result;
    }

    /**
     * Loads manual point-tag logs of the task's persons by vesting date into a person, date,
     * "start"/"end" map. A log is kept only when the person has loaded sign cards and one of them
     * has the same UTC point and source, so logs whose punch is no longer among the loaded cards
     * are dropped. taskVo.getSignCardMap must be filled before the call.
     */
    public static Map<Long, Map<LocalDate, Map<String, PointTagLog>>> getAllManualPointTag(
            MatchTaskVo taskVo,
            LocalDate start, LocalDate end) {
        Set<Long> attPersonIds = taskVo.getAttPersonIds();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_pointtaglog");
        QFilter startFilter = new QFilter("vestingdate", ">=", WTCDateUtils.toDate(start));
        QFilter endFilter = new QFilter("vestingdate", "<=", WTCDateUtils.toDate(end));
        QFilter attPersonFilter = new QFilter("attperson", "in", attPersonIds);
        DynamicObject[] logDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{startFilter,
                endFilter, attPersonFilter});
        if (null == logDys || logDys.length == 0) {
            return new HashMap<>(2);
        }
        List<PointTagLog> list = new ArrayList<>(logDys.length);
        for (DynamicObject log : logDys) {
            long attPersonId = log.getLong("attperson.id");
            // Persons without loaded sign cards are skipped entirely, so none of their logs reach
            // the result.
            List<SignCard> signCards = taskVo.getSignCardMap().get(attPersonId);
            if (HRCollUtil.isEmpty(signCards)) {
                continue;
            }
            LocalDateTime multiPointUtc = WTCDateUtils.toLocalDateTime(log.getDate("multipointutc"));
            long sourceId = log.getLong("source.id");
            boolean effectiveLog = false;
            // The match needs both the exact UTC instant and the same source id; a punch
            // re-imported from another source does not revive the log.
            for (SignCard signCard : signCards) {
                if (signCard.getSignPointUtc().isEqual(multiPointUtc)
                        && sourceId == signCard.getSource()) {
                    effectiveLog = true;
                    break;
                }
            }
            if (!effectiveLog) {
                continue;
            }
            PointTagLog pointTagLog = new PointTagLog();
            LocalDate vestingDate = log.getDate("vestingdate")
                    .toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            pointTagLog.setVestingDate(vestingDate);
            LocalDateTime multiPoint = log.getDate("multipoint")
                    .toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            pointTagLog.setMultiPoint(multiPoint);
            pointTagLog.setMultiPointUtc(multiPointUtc);
            pointTagLog.setTimeZoneId(log.getLong("timezone.id"));
            pointTagLog.setWorkTag(log.getString("worktag"));
            pointTagLog.setAttPersonId(attPersonId);
            pointTagLog.setSource(sourceId);
            pointTagLog.setDeviceId(log.getLong("device.id"));
            pointTagLog.setAccessTag(log.getString("accesstag"));
            pointTagLog.setPointTag(log.getString("pointtag"));
            list.add(pointTagLog);
        }
        Map<Long, List<PointTagLog>> map = list.stream().collect(Collectors
                .groupingBy(PointTagLog::getAttPersonId));
        Map<Long, Map<LocalDate, Map<String, PointTagLog>>> result = new HashMap<>(map.size());
        for (Map.Entry<Long, List<PointTagLog>> entry : map.entrySet()) {
            Long attPersonId = entry.getKey();
            List<PointTagLog> pointTagLogs = entry.getValue();
            Map<LocalDate, Map<String, PointTagLog>> localDateMap = new HashMap<>(pointTagLogs.size());
            for (PointTagLog pointTagLog : pointTagLogs) {
                boolean workStart = HRStringUtils.endsWithIgnoreCase("0", pointTagLog.getWorkTag());
                Map<String, PointTagLog> pointTagLogMap = localDateMap.get(pointTagLog.getVestingDate());
                if (CollectionUtils.isEmpty(pointTagLogMap)) {
                    pointTagLogMap = new HashMap<>(2);
                }
                pointTagLogMap.put(workStart ? "start" : "end", pointTagLog);
                localDateMap.put(pointTagLog.getVestingDate(), pointTagLogMap);
            }
            result.put(attPersonId, localDateMap);
        }
        return result;
    }

    /**
     * Loads sign cards from two days before start to two days after end, both at midnight, so
     * punches that fall on neighbouring days are also available. Example: start and end on day D
     * query D-2 00:00 through D+2 00:00. Returns an empty list instead of null when nothing is
     * found.
     */
    public static List<SignCard> getAllSignCardsByAttPersons(Set<Long> personIds,
                                                             LocalDate start,
                                                             LocalDate end) {
        LocalDateTime actualStart = start.atStartOfDay().minusDays(2);
        LocalDateTime actualEnd = end.atStartOfDay().plusDays(2);
        List<SignCard> signCards = CardMatchHelper.getSignCardsByAttPersons(personIds, actualStart, actualEnd);
        if (CollectionUtils.isEmpty(signCards)) {
            return new ArrayList<>(1);
        }
        return signCards;
    }

    /**
     * Deprecated reader of stored effective points around a date. Work end looks at shift dates
     * [date, date+1] and work start at [date-1, date]. Once cards give their single UTC point;
     * multi cards give the last non-empty entry point for work end or the first for work start.
     * Everything is returned as a new map.
     */
    @Deprecated
    public static Map<Long, Map<LocalDate, LocalDateTime>> getWorkEffectivePoints(boolean isWorkStart,
                                                                                  LocalDate localDate,
                                                                                  Set<Long> attPersonIds) {
        Map<Long, Map<LocalDate, LocalDateTime>> result = new HashMap<>(attPersonIds.size());
        HRBaseServiceHelper multiServiceHelper = new HRBaseServiceHelper("wtpm_multicard");
        HRBaseServiceHelper onceServiceHelper = new HRBaseServiceHelper("wtpm_oncecard");
        QFilter dateFilter;
        Date date = WTCDateUtils.toDate(localDate);
        if (!isWorkStart) {
            Date nextDate = WTCDateUtils.toDate(localDate.plusDays(1));
            dateFilter = new QFilter("shiftdate", ">=", date)
                    .and(new QFilter("shiftdate", "<=", nextDate));
        } else {
            Date preDate = WTCDateUtils.toDate(localDate.minusDays(1));
            dateFilter = new QFilter("shiftdate", ">=", preDate)
                    .and(new QFilter("shiftdate", "<=", date));
        }
        QFilter attPersonFilter = new QFilter("attperson", "in", attPersonIds);
        QFilter onceFilter = new QFilter("oncepointutc", "is not null", null);
        DynamicObject[] onceData = onceServiceHelper.query("attperson.id,oncepointutc,shiftdate", new QFilter[]{dateFilter, attPersonFilter, onceFilter});
        if (null != onceData && onceData.length > 0) {
            for (DynamicObject once : onceData) {
                Long attPersonId = once.getLong("attperson.id");
                Date oncePointUtc = once.getDate("oncepointutc");
                Date shiftDate = once.getDate("shiftdate");
                if (null != oncePointUtc) {
                    LocalDateTime localDateTime = oncePointUtc.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                    Map<LocalDate, LocalDateTime> map = new HashMap<>(2);
                    map.put(WTCDateUtils.toLocalDate(shiftDate), localDateTime);
                    result.put(attPersonId, map);
                }
            }
        }
        QFilter pointFilter = new QFilter("entryentity.multipointutc", "is not null", null);
        DynamicObject[] multiData = multiServiceHelper.query("attperson.id,entryentity.multipointutc,shiftdate", new QFilter[]{dateFilter, attPersonFilter, pointFilter});
        if (null != multiData && multiData.length > 0) {
            for (DynamicObject multi : multiData) {
                Long attPersonId = multi.getLong("attperson.id");
                Date shiftDate = multi.getDate("shiftdate");
                DynamicObjectCollection entity = multi.getDynamicObjectCollection("entryentity");
                List<DynamicObject> effectiveList = entity.stream().filter(item ->
                        !HRObjectUtils.isEmpty(item.get("multipointutc"))).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(effectiveList)) {
                    // Boolean.FALSE.equals on the primitive flag simply tests for work end; end
                    // takes the final non-empty entry and start the first.
                    LocalDateTime localDateTime = Boolean.FALSE.equals(isWorkStart)
                            ? WTCDateUtils.toLocalDateTime(effectiveList.get(effectiveList.size() - 1).getDate("multipointutc"))
                            : WTCDateUtils.toLocalDateTime(effectiveList.get(0).getDate("multipointutc"));
                    Map<LocalDate, LocalDateTime> map = new HashMap<>(2);
                    map.put(WTCDateUtils.toLocalDate(shiftDate), localDateTime);
                    result.put(attPersonId, map);
                }
            }
        }
        return result;
    }

    /**
     * Loads stored results of the days around localDate into the task instead of returning them.
     * The isWorkStart flag only picks the shift-date window: [date-1, date] or [date, date+1].
     * Every found once card and multi card then updates both workStartMap and workEndMap, and
     * every multi card is also kept in multiMap for batchUpdateMultiCards.
     */
    public static void getWorkEffectivePoints(boolean isWorkStart, LocalDate localDate,
                                              Set<Long> attPersonIds, MatchTaskVo taskVo) {
        HRBaseServiceHelper multiServiceHelper = new HRBaseServiceHelper("wtpm_multicard");
        HRBaseServiceHelper onceServiceHelper = new HRBaseServiceHelper("wtpm_oncecard");
        QFilter dateFilter;
        Date date = WTCDateUtils.toDate(localDate);
        if (!isWorkStart) {
            Date nextDate = WTCDateUtils.toDate(localDate.plusDays(1));
            dateFilter = new QFilter("shiftdate", ">=", date)
                    .and(new QFilter("shiftdate", "<=", nextDate));
        } else {
            Date preDate = WTCDateUtils.toDate(localDate.minusDays(1));
            dateFilter = new QFilter("shiftdate", ">=", preDate)
                    .and(new QFilter("shiftdate", "<=", date));
        }
        QFilter attPersonFilter = new QFilter("attperson", "in", attPersonIds);
        QFilter onceFilter = new QFilter("oncepointutc", "is not null", null);
        DynamicObject[] onceData = onceServiceHelper.query("attperson.id,oncepointutc,shiftdate",
                new QFilter[]{dateFilter, attPersonFilter, onceFilter});
        if (null != onceData && onceData.length > 0) {
            for (DynamicObject once : onceData) {
                Long attPersonId = once.getLong("attperson.id");
                Date oncePointUtc = once.getDate("oncepointutc");
                Date shiftDate = once.getDate("shiftdate");
                LocalDate shiftLocal = WTCDateUtils.toLocalDate(shiftDate);
                if (null != oncePointUtc) {
                    LocalDateTime localDateTime = oncePointUtc.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                    // A once card's single point is both the start and the end of its shift date.
                    Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(attPersonId);
                    if (null == workEndMap) {
                        workEndMap = new HashMap<>(16);
                    }
                    workEndMap.put(shiftLocal, localDateTime);
                    taskVo.getWorkEndMap().put(attPersonId, workEndMap);
                    Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(attPersonId);
                    if (null == workStartMap) {
                        workStartMap = new HashMap<>(16);
                    }
                    workStartMap.put(shiftLocal, localDateTime);
                    taskVo.getWorkStartMap().put(attPersonId, workStartMap);
                }
            }
        }
        String properties = "id,attperson.id,entryentity.multipointutc,shiftdate" +
                ",entryentity.pointtag,entryentity.effectivepoint,entryentity.timezone" +
                ",entryentity.source,entryentity.device,entryentity.accesstag";
        // Multi cards are queried without a non-null point filter so that cards with empty entries
        // still reach multiMap and can be patched later.
        DynamicObject[] multiData = multiServiceHelper.query(properties, new QFilter[]{dateFilter, attPersonFilter});
        if (null != multiData && multiData.length > 0) {
            for (DynamicObject multi : multiData) {
                Long attPersonId = multi.getLong("attperson.id");
                Date shiftDate = multi.getDate("shiftdate");
                LocalDate shiftLocal = WTCDateUtils.toLocalDate(shiftDate);
                Map<LocalDate, DynamicObject> dyMap = taskVo.getMultiMap().get(attPersonId);
                if (HRMapUtils.isEmpty(dyMap)) {
                    dyMap = new HashMap<>(2);
                }
                dyMap.put(WTCDateUtils.toLocalDate(shiftDate), multi);
                taskVo.getMultiMap().put(attPersonId, dyMap);
                DynamicObjectCollection entity = multi.getDynamicObjectCollection("entryentity");
                List<DynamicObject> effectiveList = entity.stream().filter(item ->
                        !HRObjectUtils.isEmpty(item.get("multipointutc")))
                        .collect(Collectors.toList());
                // Cards whose entries all lack a UTC point leave the start and end maps untouched;
                // they were already put in multiMap above.
                if (HRCollUtil.isEmpty(effectiveList)) {
                    continue;
                }
                Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(attPersonId);
                if (null == workEndMap) {
                    workEndMap = new HashMap<>(16);
                }
                // The last non-empty entry gives the work end and the first gives the work start,
                // in stored entry order.
                workEndMap.put(shiftLocal, WTCDateUtils.toLocalDateTime(effectiveList
                        .get(effectiveList.size() - 1).getDate("multipointutc")));
                taskVo.getWorkEndMap().put(attPersonId, workEndMap);
                Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(attPersonId);
                if (null == workStartMap) {
                    workStartMap = new HashMap<>(16);
                }
                workStartMap.put(WTCDateUtils.toLocalDate(shiftDate), WTCDateUtils
                        .toLocalDateTime(effectiveList.get(0).getDate("multipointutc")));
                taskVo.getWorkStartMap().put(attPersonId, workStartMap);
            }
        }
    }

    /**
     * Persists the task's results in a fixed order. Multi, check and once cards each delete their
     * range and then save. Lack cards come next and are derived from the in-memory multi and once
     * sets. Patches of the neighbouring days' multi cards come last. In manual point-tag mode,
     * once cards are neither deleted nor saved.
     */
    public static void batchSaveEffectiveCards(MatchTaskVo taskVo) {
        batchSaveMultiCards(taskVo);
        batchSaveCheckCards(taskVo);
        if (!taskVo.isManualPointTag()) {
            batchSaveOnceCards(taskVo);
        }
        batchSaveLackCards(taskVo);

        // This runs after batchSaveMultiCards, and the rows it patches lie outside the deleted
        // range, so that save does not overwrite them.
        batchUpdateMultiCards(taskVo);
    }

    /**
     * Rebuilds lack-card rows from the in-memory results after deleting the range. Each multi-card
     * entry without an effective point yields one row carrying its must point, except on cards
     * that are both off-shift and not planned. A once card yields one row only when it is neither
     * off-shift nor not planned and has no punch. The save runs even when nothing qualifies.
     */
    private static void batchSaveLackCards(MatchTaskVo taskVo) {
        HRBaseServiceHelper lackCardHelper = new HRBaseServiceHelper("wtpm_lackcard");
        removeCurrentEffectiveCards(lackCardHelper, taskVo);
        Set<MultiCard> multiCards = taskVo.getMultiCardSet();
        DynamicObjectCollection collection = new DynamicObjectCollection();
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpm_lackcard");
        for (MultiCard multiCard : multiCards) {
            // Both flags must be set to skip the card; an off-shift card that is planned still
            // reports its missing entries.
            if (multiCard.isOffShift() && multiCard.isNotPlan()) {
                continue;
            }
            for (MultiCardEntry entry : multiCard.getEntryList()) {
                if (null != entry.getEffectivePoint()) {
                    continue;
                }
                DynamicObject lackResult = new DynamicObject(mainEntityType);
                lackResult.set("attperson", multiCard.getAttPersonId());
                lackResult.set("org", multiCard.getOrgId());
                lackResult.set("attmode", AttModeEnum.MANY_CARD.getCode());
                lackResult.set("attcard", multiCard.getAttCard());
                lackResult.set("shiftdate", Date.from(multiCard.getShiftDate().atStartOfDay()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                lackResult.set("shift", multiCard.getShiftId());
                lackResult.set("week", multiCard.getWeek());
                lackResult.set("datetype", multiCard.getDateTypeId());
                lackResult.set("attfile", multiCard.getAttFileId());
                lackResult.set("attfilebo", multiCard.getAttFileBoId());
                lackResult.set("lackpoint", null != entry.getMustPoint()
                        ? Date.from(entry.getMustPoint().atZone(ZoneId.systemDefault()).toInstant()) : null);
                lackResult.set("lackpointutc", null != entry.getMustPointUtc()
                        ? Date.from(entry.getMustPointUtc().atZone(ZoneId.systemDefault()).toInstant()) : null);
                lackResult.set("timezone", multiCard.getAttFileTimeZoneId());
                lackResult.set("pointdesc", entry.getPointDescId());
                collection.add(lackResult);
            }
        }
        Set<OnceCard> onceCards = taskVo.getOnceCardSet();
        for (OnceCard onceCard : onceCards) {
            // Once cards are stricter: an off-shift card never yields a lack row, whether or not
            // it is planned.
            if (!onceCard.isOffShift() && !onceCard.isNotPlan() && null == onceCard.getOncePoint()) {
                DynamicObject lackResult = new DynamicObject(mainEntityType);
                lackResult.set("attperson", onceCard.getAttPersonId());
                lackResult.set("org", onceCard.getOrgId());
                lackResult.set("attmode", AttModeEnum.ONES_CARD.getCode());
                lackResult.set("attcard", onceCard.getAttCard());
                lackResult.set("shiftdate", Date.from(onceCard.getShiftDate().atStartOfDay()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                lackResult.set("shift", onceCard.getShiftId());
                lackResult.set("week", onceCard.getWeek());
                lackResult.set("datetype", onceCard.getDateTypeId());
                lackResult.set("attfile", onceCard.getAttFileId());
                lackResult.set("attfilebo", onceCard.getAttFileBoId());
                lackResult.set("timezone", onceCard.getAttFileTimeZoneId());
                collection.add(lackResult);
            }
        }
        lackCardHelper.save(collection);
    }

    /**
     * Replaces stored check-card results: deletes the range, then saves each CheckCard as a header
     * with entry rows numbered from 0 in list order, converting points at the JVM default zone.
     */
    private static void batchSaveCheckCards(MatchTaskVo taskVo) {
        Set<CheckCard> checkCards = taskVo.getCheckCardSet();
        HRBaseServiceHelper checkCardHelper = new HRBaseServiceHelper("wtpm_checkcard");
        removeCurrentEffectiveCards(checkCardHelper, taskVo);
        if (null != checkCards && checkCards.size() > 0) {
            DynamicObjectCollection collection = new DynamicObjectCollection();
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpm_checkcard");
            for (CheckCard checkCard : checkCards) {
                DynamicObject checkResult = new DynamicObject(mainEntityType);
                checkResult.set("attperson", checkCard.getAttPersonId());
                checkResult.set("org", checkCard.getOrgId());
                checkResult.set("attcard", checkCard.getAttCard());
                checkResult.set("shiftdate", Date.from(checkCard.getShiftDate().atStartOfDay()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                checkResult.set("shift", checkCard.getShiftId());
                checkResult.set("attfile", checkCard.getAttFileId());
                checkResult.set("attfilebo", checkCard.getAttFileBoId());
                checkResult.set("week", checkCard.getWeek());
                checkResult.set("datetype", checkCard.getDateTypeId());
                DynamicObjectCollection checkEntryCollection = new DynamicObjectCollection();
                DynamicObjectType checkEntity = checkResult.getDynamicObjectCollection("entryentity").getDynamicObjectType();
                int seq = 0;
                for (CheckCardEntry check : checkCard.getEntryList()) {
                    DynamicObject row = new DynamicObject(checkEntity);
                    row.set("seq", seq++);
                    row.set("checkpointutc", null != check.getCheckPointUtc()
                            ? Date.from(check.getCheckPointUtc().atZone(ZoneId.systemDefault()).toInstant()) : null);
                    row.set("checkpoint", null != check.getCheckPoint()
                            ? Date.from(check.getCheckPoint().atZone(ZoneId.systemDefault()).toInstant()) : null);
                    row.set("timezone", check.getTimeZoneId());
                    row.set("source", check.getSource());
                    row.set("device", check.getDeviceId());
                    row.set("pointdesc", check.getPointDesc());
                    row.set("accesstag", check.getAccessTag());
                    row.set("pointtag", check.getPointTag());
                    row.set("matchdate", Date.from(checkCard.getShiftDate().atStartOfDay()
                            .atZone(ZoneId.systemDefault()).toInstant()));
                    row.set("attpersonid", checkCard.getAttPersonId());
                    row.set("presetbiz1", check.getPresetBiz1());
                    row.set("presetbiz2", check.getPresetBiz2());
                    checkEntryCollection.add(row);
                }
                checkResult.set("entryentity", checkEntryCollection);
                collection.add(checkResult);
            }
            checkCardHelper.save(collection);
        }
    }

    /**
     * Replaces stored once-card results: deletes the range, then saves one row per OnceCard.
     * Punch-less cards get null points.
     */
    private static void batchSaveOnceCards(MatchTaskVo taskVo) {
        HRBaseServiceHelper onceCardHelper = new HRBaseServiceHelper("wtpm_oncecard");
        removeCurrentEffectiveCards(onceCardHelper, taskVo);
        Set<OnceCard> onceCards = taskVo.getOnceCardSet();
        if (null != onceCards && onceCards.size() > 0) {
            DynamicObjectCollection collection = new DynamicObjectCollection();
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpm_oncecard");
            for (OnceCard onceCard : onceCards) {
                DynamicObject onceResult = new DynamicObject(mainEntityType);
                onceResult.set("attperson", onceCard.getAttPersonId());
                onceResult.set("org", onceCard.getOrgId());
                onceResult.set("attcard", onceCard.getAttCard());
                onceResult.set("shiftdate", Date.from(onceCard.getShiftDate().atStartOfDay()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                onceResult.set("shift", onceCard.getShiftId());
                onceResult.set("attfile", onceCard.getAttFileId());
                onceResult.set("attfilebo", onceCard.getAttFileBoId());
                onceResult.set("week", onceCard.getWeek());
                onceResult.set("datetype", onceCard.getDateTypeId());
                onceResult.set("oncerange", onceCard.getOnceRange());
                onceResult.set("timezone", onceCard.getTimeZoneId());
                onceResult.set("source", onceCard.getSourceId());
                onceResult.set("device", onceCard.getDeviceId());
                onceResult.set("oncepointutc", null != onceCard.getOncePointUtc()
                        ? Date.from(onceCard.getOncePointUtc().atZone(ZoneId.systemDefault()).toInstant()) : null);
                onceResult.set("oncepoint", null != onceCard.getOncePoint()
                        ? Date.from(onceCard.getOncePoint().atZone(ZoneId.systemDefault()).toInstant()) : null);
                onceResult.set("accesstag", onceCard.getAccessTag());
                onceResult.set("pointtag", onceCard.getPointTag());
                onceResult.set("applyreason", onceCard.getApplyReasonId());
                onceResult.set("presetbiz1", onceCard.getPresetBiz1());
                onceResult.set("presetbiz2", onceCard.getPresetBiz2());
                collection.add(onceResult);
            }
            onceCardHelper.save(collection);
        }
    }

    /**
     * Fetches validated vacation bills for the task's files and date range through the wtabm
     * business service. Each file's bills are then parsed against the task's duty shifts and the
     * timed results stored in taskVo.getVaBillMap by file bo id. When the service returns no
     * bills, the map is left as it was.
     */
    @SuppressWarnings("unchecked")
    public static void getAllVaApplyBills(MatchTaskVo taskVo) {
        AttFilesVaBillReq vaParam = new AttFilesVaBillReq();
        vaParam.setAttFileBoIds(new ArrayList<>(taskVo.getAttFileBoIds()));
        vaParam.setStartDate(taskVo.getStartDate());
        vaParam.setEndDate(taskVo.getEndDate());
        vaParam.setBillStateEnum(AttFilesVaBillReq.BILL_STATE.VALIDATED);
        // The service returns Object, so the cast to a file-keyed map of VaBillVo lists is
        // unchecked.
        Map<Long, List<VaBillVo>> vaBillMap = (Map<Long, List<VaBillVo>>) WTCServiceHelper.invokeWtcWtabmBizService(
                "IVaApplyBillService",
                "getVaBillInfoByAttFileBoids",
                new Object[]{vaParam});
        if (HRMapUtils.isEmpty(vaBillMap)) {
            return;
        }
        VaBillService vaBillService = VaBillService.getInstance();
        for (Map.Entry<Long, List<VaBillVo>> entry : vaBillMap.entrySet()) {
            VaBillParseParam param = new VaBillParseParam();
            param.setAttFileBoid(entry.getKey());
            param.setStartDate(taskVo.getStartDate());
            param.setEndDate(taskVo.getEndDate());
            param.setDutyShiftResponse(taskVo.getDutyShift());
            param.setVaBillVos(entry.getValue());
            List<VaBillWithTimeVo> list = vaBillService.parseVaBillByShifts(param);
            taskVo.getVaBillMap().put(entry.getKey(), list);
        }
    }

    /**
     * Saves new sign cards with status "1". Each card must carry both a local and a UTC sign
     * point, since both are converted with Date.from without a null check. A null or empty list
     * saves nothing.
     */
    public static void batchSaveSignCards(List<SignCard> signCards) {
        HRBaseServiceHelper signCardHelper = new HRBaseServiceHelper("wtpd_signcard");
        if (null != signCards && signCards.size() > 0) {
            DynamicObjectCollection collection = new DynamicObjectCollection();
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpd_signcard");
            for (SignCard signCard : signCards) {
                DynamicObject data = new DynamicObject(mainEntityType);
                data.set("attperson", signCard.getAttPersonId());
                data.set("attfilebo", signCard.getAttFileBoId());
                data.set("attfile", signCard.getAttFileId());
                data.set("org", signCard.getOrgId());
                data.set("attcard", signCard.getAttCard());
                data.set("signpoint", Date.from(signCard.getSignPoint()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                data.set("source", signCard.getSource());
                data.set("status", "1");
                data.set("accesstag", signCard.getAccessTag());
                data.set("timezone", signCard.getTimeZoneId());
                data.set("signpointutc", Date.from(signCard.getSignPointUtc()
                        .atZone(ZoneId.systemDefault()).toInstant()));
                collection.add(data);
            }
            signCardHelper.save(collection);
        }
    }

    /**
     * Returns the file bo ids to rerun. When none are given, every file bo id recorded in the
     * task's detail rows is used instead. The set is then passed through queryAttFileF7WithPerm
     * with form wtpm_matchtaskdetail, app wtpm, permission field attfile and usable status "0" or
     * "-1". Only the boids of the records returned are kept.
     */
    public static Set<Long> getReRunFileBoIds(Object taskId, Set<Long> attFileBoIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_matchtaskdetail");
        Set<Long> fileBoIdSet = attFileBoIds;
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            DynamicObject[] taskDetailDys = helper.queryOriginalArray("attFileBoId",
                    new QFilter[]{new QFilter("taskid", "=", taskId)});
            fileBoIdSet = Arrays.stream(taskDetailDys).map(taskDetailDy ->
                    taskDetailDy.getLong("attFileBoId")).collect(Collectors.toSet());
        }
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setSetBoIds(fileBoIdSet);
        queryParam.setProperties("boid");
        queryParam.setPermField("attfile");
        queryParam.setFormId("wtpm_matchtaskdetail");
        queryParam.setAppId("wtpm");
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        // The query asks for page 0 with a page size of 1000000, so only records beyond that size
        // would be left out.
        Page<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0,
                1000000);
        return attFileDys.getListRecords().stream().map(fileDy ->
                fileDy.getLong("boid")).collect(Collectors.toSet());
    }


    /**
     * Builds the custom parameter map for a match task: org, date range, file bo ids, a fresh
     * version number from the wtpm_matchresult code rule, and a description. Entries of
     * otherParams are added last, so they replace any of these keys.
     */
    public static Map<String, Object> getTaskCustomParams(long orgId, Date startDate, Date endDate,
                                                          String version, String desc, Set<Long> attFileBoIds, Map<String, Object> otherParams) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("org", orgId);
        result.put("startdate", startDate);
        result.put("enddate", endDate);
        String newVersion = CodeRuleServiceHelper.getNumber("wtpm_matchresult", BusinessDataServiceHelper.newDynamicObject("wtpm_matchresult"), null);
        String newDesc = desc;
        // When an earlier version is given, the description becomes the rerun text followed by
        // that version and the passed desc is dropped.
        if (!HRStringUtils.isEmpty(version)) {
            newDesc = CardMatchKDString.reRun() + version;
        }
        result.put("version", newVersion);
        result.put("desc", newDesc);
        result.put("attFileBoIds", attFileBoIds);
        if (!HRMapUtils.isEmpty(otherParams)) {
            result.putAll(otherParams);
        }
        return result;
    }

    /**
     * Records, once per file bo, the part of the task range that falls in the file's frozen
     * period, as "startMillis_endMillis". removeCurrentEffectiveCards keeps rows in that range. A
     * range already stored for the file is left as it is. Both frozen dates must be set.
     */
    public static void retainFrozenDate(MatchVo matchVo, MatchTaskVo taskVo) {
        String dateRangeStr = taskVo.getRetainMap().get(matchVo.getAttFileBoId());
        if (HRStringUtils.isNotEmpty(dateRangeStr)) {
            return;
        }
        // The range is the overlap of the frozen and task ranges. Example: frozen 1000..9000 and
        // task 3000..12000 give "3000_9000". With no overlap, start exceeds end and
        // notRemoveRetainIds then keeps no rows.
        long start = Math.max(matchVo.getFrozenStartDate().getTime(), taskVo.getStartDate().getTime());
        long end = Math.min(matchVo.getFrozenEndDate().getTime(), taskVo.getEndDate().getTime());
        StringBuilder sb = new StringBuilder();
        dateRangeStr = sb.append(start).append("_").append(end).toString();
        taskVo.getRetainMap().put(matchVo.getAttFileBoId(), dateRangeStr);
    }
}
