/*
 * Holds the working state of one card-matching task: the date range and attendance files to match,
 * lookup data held in Long-keyed maps (rule configs, rules, shifts, sign cards, point tags, work
 * start and end times, leave bills, overtime), card sets, and the result lists of details and
 * exception logs. Getters hand out the live collections, not copies, so anything a caller puts
 * into a returned map or list becomes shared task state. Most collections start empty, but
 * attFileBoIds, personAttFileMap, attModeMap, attCardMap, timeZoneMap and otApplyMap stay null
 * until their setters run.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.sign.CheckCard;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.OnceCard;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;

/**
 * Description:匹配任务
 */
public class MatchTaskVo extends TaskVo {
    /**
     * Changing this value makes Java serialization reject instances written under the old value.
     */
    private static final long serialVersionUID = -5685839115600019938L;

    /**
     * 是否分发
     */
    private boolean isDistributed;

    /**
     * 考勤档案
     */
    private Set<Long> attFileBoIds;

    /**
     * 是否手动打点
     */
    private boolean isManualPointTag;

    /**
     *为true，表示该任务是异动触发的任务
     */
    private boolean isFromAdTrigger;

    /**
     * 匹配开始日期
     */
    private LocalDate start;
    /**
     * 匹配结束日期
     */
    private LocalDate end;

    /**
     * 整体任务的开始时间
     */
    private Date startTime;


    /**
     * 摘要信息载体VO
     */
    private TaskSummaryVo summary = new TaskSummaryVo();

    /**
     * 人员考勤档案
     */
    private Map<Long, List<DynamicObject>> personAttFileMap;
    /**
     * 档案对应考勤方式
     */
    private Map<Long, List<DynamicObject>> attModeMap;
    /**
     * 档案对应的考勤卡
     */
    private Map<Long, List<DynamicObject>> attCardMap;
    /**
     * 档案对应的企业时区
     */
    private Map<Long, List<DynamicObject>> timeZoneMap;
    /**
     * 规则配置
     */
    private Map<Long, List<DynamicObject>> ruleConfigMap = new HashMap<>(16);
    /**
     * 规则
     */
    private Map<Long, List<DynamicObject>> ruleMap = new HashMap<>(16);
    /**
     * 班次
     */
    private Map<Long, List<DynamicObject>> shiftMap = new HashMap<>(16);
    /**
     * 打卡记录
     */
    private Map<Long, List<SignCard>> signCardMap = new HashMap<>(16);
    /**
     * 打点标记日志（日期 {编码 - 打点信息}）
     */
    private Map<Long, Map<LocalDate, Map<String, PointTagLog>>> pointTagMap = new HashMap<>(16);
    /**
     * 下班时间（日期   时间）
     */
    private Map<Long, Map<LocalDate, LocalDateTime>> workEndMap = new HashMap<>(16);
    /**
     * 上班时间（日期   时间）
     */
    private Map<Long, Map<LocalDate, LocalDateTime>> workStartMap = new HashMap<>(16);
    /**
     * 加班开始结束时间，按日期
     */
    private Map<Long, Map<Date, OtDutyDateStartEndTime>> otApplyMap;

    /**
     * 带时间的休假单据，用于匹配
     */
    private Map<Long, List<VaBillWithTimeVo>> VaBillMap = new HashMap<>(16);
    /**
     * 单次考勤卡
     */
    private Set<OnceCard> onceCardSet = new HashSet<>(16);
    /**
     * 多次考勤卡
     */
    private Set<MultiCard> multiCardSet = new HashSet<>(16);
    /**
     * 校验考勤卡
     */
    private Set<CheckCard> checkCardSet = new HashSet<>(16);
    /**
     * 排班信息
     */
    private DutyShiftResponse dutyShift;

    /**
     * 明细列表
     */
    private List<MatchDetailVo> detailList = new CopyOnWriteArrayList<>();

    /**
     * 异常日志列表
     */
    private List<ExLogVo> exLogList = new CopyOnWriteArrayList<>();

    /**
     * 保留的数据
     */
    private Map<Long, String> retainMap = new HashMap<>(16);

    /**
     *  下班插件的实例
     */
    private WTCPluginProxy<CardMatchOffShiftExtPlugin> offShiftExtWTCPluginProxy;

    /**
     * Two-level map from a Long key and a date to a single DynamicObject, so a second put for the
     * same key and date replaces the first.
     */
    private Map<Long, Map<LocalDate, DynamicObject>> multiMap = new HashMap<>(16);

    /**
     * Holds one SignCard per key and date, so only the last card stored for a given date survives.
     */
    private Map<Long, Map<LocalDate, SignCard>> offSignMap = new HashMap<>(16);

    /**
     * Starts empty and is returned live by getOnSignMap, so callers can fill it in place without
     * going through the setter.
     */
    private Map<Long, Map<LocalDate, SignCard>> onSignMap = new HashMap<>(16);

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public LocalDate getStart() {
        return start;
    }

    public void setStart(LocalDate start) {
        this.start = start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public void setEnd(LocalDate end) {
        this.end = end;
    }

    public Map<Long, List<DynamicObject>> getPersonAttFileMap() {
        return personAttFileMap;
    }

    public void setPersonAttFileMap(Map<Long, List<DynamicObject>> personAttFileMap) {
        this.personAttFileMap = personAttFileMap;
    }

    public Map<Long, List<DynamicObject>> getAttModeMap() {
        return attModeMap;
    }

    public void setAttModeMap(Map<Long, List<DynamicObject>> attModeMap) {
        this.attModeMap = attModeMap;
    }

    public Map<Long, List<DynamicObject>> getAttCardMap() {
        return attCardMap;
    }

    public void setAttCardMap(Map<Long, List<DynamicObject>> attCardMap) {
        // An input that HRObjectUtils.isEmpty reports as empty is swapped for a fresh HashMap.
        // Later puts then land in a writable map owned by this task, even when the caller passed
        // an immutable empty map such as Collections.emptyMap().
        if (HRObjectUtils.isEmpty(attCardMap)) {
            this.attCardMap = new HashMap<>(2);
        } else {
            this.attCardMap = attCardMap;
        }
    }

    public Map<Long, List<DynamicObject>> getTimeZoneMap() {
        return timeZoneMap;
    }

    /**
     * Same rule as setAttCardMap: an empty input is replaced by a new writable HashMap of capacity
     * 2, while a non-empty one is stored by reference.
     */
    public void setTimeZoneMap(Map<Long, List<DynamicObject>> timeZoneMap) {
        if (HRObjectUtils.isEmpty(timeZoneMap)) {
            this.timeZoneMap = new HashMap<>(2);
        } else {
            this.timeZoneMap = timeZoneMap;
        }
    }

    public DutyShiftResponse getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShiftResponse dutyShift) {
        this.dutyShift = dutyShift;
    }

    /**
     * The default list is a CopyOnWriteArrayList, so concurrent appends are allowed and iteration
     * runs on a snapshot without ConcurrentModificationException. Each append copies the backing
     * array.
     */
    public List<MatchDetailVo> getDetailList() {
        return detailList;
    }

    /**
     * A replacement list keeps only the concurrency guarantees of its own type. Passing an
     * ArrayList gives up the copy-on-write behaviour of the default.
     */
    public void setDetailList(List<MatchDetailVo> detailList) {
        this.detailList = detailList;
    }

    /**
     * Same copy-on-write default as the detail list.
     */
    public List<ExLogVo> getExLogList() {
        return exLogList;
    }

    public void setExLogList(List<ExLogVo> exLogList) {
        this.exLogList = exLogList;
    }

    /**
     * Non-null by default because the field starts as a new TaskSummaryVo; it becomes null only if
     * setSummary is given null.
     */
    public TaskSummaryVo getSummary() {
        return summary;
    }

    public void setSummary(TaskSummaryVo summary) {
        this.summary = summary;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Map<Long, List<DynamicObject>> getRuleConfigMap() {
        return ruleConfigMap;
    }

    public void setRuleConfigMap(Map<Long, List<DynamicObject>> ruleConfigMap) {
        this.ruleConfigMap = ruleConfigMap;
    }

    public Map<Long, List<SignCard>> getSignCardMap() {
        return signCardMap;
    }

    public void setSignCardMap(Map<Long, List<SignCard>> signCardMap) {
        this.signCardMap = signCardMap;
    }

    /**
     * Lookup runs from the Long key to the LocalDate to the code string. Map.get returns null at
     * any missing level, so writers need computeIfAbsent or a null check at each level.
     */
    public Map<Long, Map<LocalDate, Map<String, PointTagLog>>> getPointTagMap() {
        return pointTagMap;
    }

    public void setPointTagMap(Map<Long, Map<LocalDate, Map<String, PointTagLog>>> pointTagMap) {
        this.pointTagMap = pointTagMap;
    }

    /**
     * Holds one LocalDateTime per key and date, so a later put for the same date overwrites the
     * earlier value; workStartMap has the same shape.
     */
    public Map<Long, Map<LocalDate, LocalDateTime>> getWorkEndMap() {
        return workEndMap;
    }

    public void setWorkEndMap(Map<Long, Map<LocalDate, LocalDateTime>> workEndMap) {
        this.workEndMap = workEndMap;
    }

    public Map<Long, Map<LocalDate, LocalDateTime>> getWorkStartMap() {
        return workStartMap;
    }

    public void setWorkStartMap(Map<Long, Map<LocalDate, LocalDateTime>> workStartMap) {
        this.workStartMap = workStartMap;
    }

    /**
     * HashSet membership follows OnceCard's equals and hashCode, so cards equal under those
     * methods are kept once; the multi and check card sets behave the same way.
     */
    public Set<OnceCard> getOnceCardSet() {
        return onceCardSet;
    }

    public void setOnceCardSet(Set<OnceCard> onceCardSet) {
        this.onceCardSet = onceCardSet;
    }

    public Set<MultiCard> getMultiCardSet() {
        return multiCardSet;
    }

    public void setMultiCardSet(Set<MultiCard> multiCardSet) {
        this.multiCardSet = multiCardSet;
    }

    public Set<CheckCard> getCheckCardSet() {
        return checkCardSet;
    }

    public void setCheckCardSet(Set<CheckCard> checkCardSet) {
        this.checkCardSet = checkCardSet;
    }

    public boolean isManualPointTag() {
        return isManualPointTag;
    }

    /**
     * Named setManualPointTag so that JavaBean tools pair it with isManualPointTag as the boolean
     * property manualPointTag.
     */
    public void setManualPointTag(boolean manualPointTag) {
        isManualPointTag = manualPointTag;
    }

    /**
     * Unlike most neighbouring maps, this one has no initializer, so it is null until
     * setOtApplyMap runs and callers must check for that. Inner keys are java.util.Date values,
     * which compare by exact millisecond, so a date carrying a time part won't match the same day
     * stored at midnight.
     */
    public Map<Long, Map<Date, OtDutyDateStartEndTime>> getOtApplyMap() {
        return otApplyMap;
    }

    public void setOtApplyMap(Map<Long, Map<Date, OtDutyDateStartEndTime>> otApplyMap) {
        this.otApplyMap = otApplyMap;
    }

    public Map<Long, List<DynamicObject>> getRuleMap() {
        return ruleMap;
    }

    public void setRuleMap(Map<Long, List<DynamicObject>> ruleMap) {
        this.ruleMap = ruleMap;
    }

    public Map<Long, List<DynamicObject>> getShiftMap() {
        return shiftMap;
    }

    public void setShiftMap(Map<Long, List<DynamicObject>> shiftMap) {
        this.shiftMap = shiftMap;
    }

    public boolean isFromAdTrigger() {
        return isFromAdTrigger;
    }

    public void setFromAdTrigger(boolean fromAdTrigger) {
        isFromAdTrigger = fromAdTrigger;
    }

    /**
     * False by default until setDistributed is called.
     */
    public boolean isDistributed() {
        return isDistributed;
    }

    public void setDistributed(boolean distributed) {
        isDistributed = distributed;
    }

    /**
     * Starts empty and is returned live, so entries put through the getter stay on the task.
     */
    public Map<Long, String> getRetainMap() {
        return retainMap;
    }

    public void setRetainMap(Map<Long, String> retainMap) {
        this.retainMap = retainMap;
    }

    public Map<Long, List<VaBillWithTimeVo>> getVaBillMap() {
        return VaBillMap;
    }

    /**
     * The field is spelled VaBillMap and differs in case from the parameter, so the plain
     * assignment writes the field without needing this.
     */
    public void setVaBillMap(Map<Long, List<VaBillWithTimeVo>> vaBillMap) {
        VaBillMap = vaBillMap;
    }

    /**
     * Null until set; no default plugin proxy is created here.
     */
    public WTCPluginProxy<CardMatchOffShiftExtPlugin> getOffShiftExtWTCPluginProxy() {
        return offShiftExtWTCPluginProxy;
    }

    public void setOffShiftExtWTCPluginProxy(WTCPluginProxy<CardMatchOffShiftExtPlugin> offShiftExtWTCPluginProxy) {
        this.offShiftExtWTCPluginProxy = offShiftExtWTCPluginProxy;
    }

    public Map<Long, Map<LocalDate, DynamicObject>> getMultiMap() {
        return multiMap;
    }

    public void setMultiMap(Map<Long, Map<LocalDate, DynamicObject>> multiMap) {
        this.multiMap = multiMap;
    }

    public Map<Long, Map<LocalDate, SignCard>> getOffSignMap() {
        return offSignMap;
    }

    public void setOffSignMap(Map<Long, Map<LocalDate, SignCard>> offSignMap) {
        this.offSignMap = offSignMap;
    }

    public Map<Long, Map<LocalDate, SignCard>> getOnSignMap() {
        return onSignMap;
    }

    public void setOnSignMap(Map<Long, Map<LocalDate, SignCard>> onSignMap) {
        this.onSignMap = onSignMap;
    }
}
