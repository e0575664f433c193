/*
 * Works out, for each pending make-up sign-in request, the date windows its rule's time limit and
 * count limit allow. init() runs once: it attaches each request's count-set and time-set records,
 * fetches working-day data for custom working-day windows, and collects people and dates whose
 * attendance periods must be looked up in a single query. check() then walks the requests and
 * stores the time window (TimeBeginDate/TimeEndDate) and count window
 * (CountBeginDate/CountEndDate) on each one. The shared checkResult flag becomes false as soon as
 * any request has no attendance period to build a window from.
 */
package kd.wtc.wtpm.business.signcard.validator;

import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.service.LimitationRangeService;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.enums.TimeRangeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 1.根据考勤期间,获取开始/结束日期
 * 2.设置可用补登期间(时间/次数限制)
 */
public class AttPeriodCheckService extends AbstractSupSignCheckService {

    /**
     * Keeps both checkTimeSet and checkCountSet at their default of true, so time and count limits
     * are both evaluated.
     */
    public AttPeriodCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    /**
     * Field initializers run before this body, so the values passed here replace the true
     * defaults.
     */
    public AttPeriodCheckService(AdCheckContext ctx, boolean checkTimeSet, boolean checkCountSet) {
        super(ctx);
        this.checkTimeSet = checkTimeSet;
        this.checkCountSet = checkCountSet;
    }

    /**
     * 是否校验补登规则时间设置
     */
    private boolean checkTimeSet = true;
    /**
     * 是否校验补登规则次数设置
     */
    private boolean checkCountSet = true;

    /**
     * 考勤期间计算结果
     */
    private PeriodBillCheckResult periodBillCheckResult = null;

    /**
     * Starts true and is only ever combined with AND. One request without an attendance period
     * makes the whole check false, and because it is never reset, a second check() call keeps an
     * earlier failure.
     */
    private boolean checkResult = true;
    /**
     * Filled by initTimeSet() only when some request uses a custom, working-day ("B") time window.
     * Keys are the attendance-file ids taken from the working-day results.
     */
    private Map<Long,List<RosterRepairAndAdvance>> rosterInfoGroupByAttFileMap;

    @Override
    public void init() {
        // A non-null list marks init() as already done, so repeated calls do not query again.
        if (remainAdCheckVoList != null) {
            //已经初始化过了
            return;
        }
        initRemainAdCheckVoList();

        // With nothing to check, periodBillCheckResult stays null and check() returns true.
        if (CollectionUtils.isEmpty(remainAdCheckVoList)){
            return;
        }

        //初始化补登规则次数设置
        if (checkCountSet) {
            // Loads every count set the context refers to in one query. Each request is then
            // matched to its record by id with a linear search.
            DynamicObject[] countSetArr = SupSignHelper.queryCountSet(ctx.getCountSetIdSet());

            for (AdCheckVo adCheckVo : remainAdCheckVoList) {

                //当前补登申请验证单对应的补登规则
                DynamicObject adRule = adCheckVo.getAdRuleDy();
                //根据补登规则获取次数设置ID
                long countSetId = SignCardCommonService.getObjectId(adRule, "countset");
                // An id of 0 means the rule has no count set. The request keeps a null count set,
                // and checkAttPeriod skips count limits for it.
                if (countSetId == 0) {
                    continue;
                }
                // 获取补登规则次数设置
                Optional<DynamicObject> any = Arrays.stream(countSetArr)
                        .filter(countSetDy -> countSetId == countSetDy.getLong("id")).findAny();
                // If the id is not among the loaded records, the count set is left unset, just as
                // when the id is 0.
                if (any.isPresent()) {
                    DynamicObject countSetDy = any.get();
                    adCheckVo.setCountSetDy(countSetDy);
                }
            }
        }

        //初始化补登规则时间设置--timeSet 也是在这里面初始化的
        initTimeSet();

        //初始化需要查询考勤期间的员工,及需要查询启用考勤期间的对应期间内的开始/结束日期
        Map<Long, List<LocalDate>> needQueryPeriodPersonMap = initNeedQueryPeriodPersonList(remainAdCheckVoList);
        // The map is empty when no request uses a per-attendance-period scope.
        // periodBillCheckResult then stays null, which the period branches below treat as "no
        // period found".
        if (!CollectionUtils.isEmpty(needQueryPeriodPersonMap)) {
            // A single batch lookup covers every person and date gathered above; the later
            // per-request period searches read from this result.
            periodBillCheckResult = LimitationRangeService.getPerAttPeriods(needQueryPeriodPersonMap);

        }
    }

    @Override
    public boolean check() {
        // Also covers the case where init() returned early.
        if (CollectionUtils.isEmpty(remainAdCheckVoList)){
            LOG.info("AbstractSupSignCheckService AttPeriodCheckService remainAdCheckVoList isEmpty");
            return true;
        }
        // Walks from the last index to the first. If a called method removes the current element,
        // the indexes still to visit stay valid.
        for (int idx = remainAdCheckVoList.size() - 1; idx >= 0; idx--) {
            AdCheckVo adCheckVo = remainAdCheckVoList.get(idx);
            checkAttPeriod(adCheckVo);
        }
        LOG.info("AbstractSupSignCheckService AttPeriodCheckService check result:{}",checkResult);
        return checkResult;
    }

    private void checkAttPeriod(AdCheckVo adCheckVo) {

        //补登规则时间设置 补登时间限制
        DynamicObject timeSetDy = adCheckVo.getTimeSetDy();
        // Time limits apply only to requests that still pass and have a time set.
        if (adCheckVo.isCheckPass() && timeSetDy != null) {
            if (checkTimeSet) {
                setDateRangeByTime(adCheckVo,periodBillCheckResult);
            }
        }

        //补登规则次数设置 补登次数限制
        DynamicObject countSetDy = adCheckVo.getCountSetDy();
        // The count step runs after the time step. isCheckPass is read again before the reason
        // step, so a request that stops passing during the count step is not processed further.
        if (countSetDy != null) {
            if (checkCountSet) {
                if (adCheckVo.isCheckPass()) {
                    setDateRangeByCount(adCheckVo,periodBillCheckResult);
                }
                if (adCheckVo.isCheckPass()) {
                    setDateRangeByCountReason(adCheckVo,periodBillCheckResult);
                }
            }
        }
    }

    /**
     * 设置不同时间范围内,因补登时间限制不同可用的补登期间的日期范围
     *
     * @param adCheckVo 补登申请验证VO
     */
    private void setDateRangeByTime(AdCheckVo adCheckVo,PeriodBillCheckResult billCheckResult) {

        DynamicObject timeSetDy = adCheckVo.getTimeSetDy();
        //是否还在期间内
        boolean hasAttPeriod = true;
        // The scope decides the branch: CUSTOM builds a window ending today, and every other scope
        // goes to setTimeLimitPerAttPeriodDate.
        String timeScope = timeSetDy.getString("timescope");
        Date nowDate =  WTCDateUtils.toDate(LocalDate.now());
        // The custom branch never marks a missing period, so hasAttPeriod stays true here.
        if (TimeRangeEnum.CUSTOM.getCode().equals(timeScope)){
            String dayType = timeSetDy.getString("daytype");
            int advDaySco = timeSetDy.getInt("advdaysco");
            Date signDate = adCheckVo.getShiftBelongDate();
            Date timeRangeStart = null;
            // Working-day mode looks up the entry built in initTimeSet for this attendance file
            // whose compare date equals the shift belong date.
            if ("B".equals(dayType)){
                //按工作日的特殊逻辑:补足N天日历,然后补足补齐的天数
                List<RosterRepairAndAdvance> rosterRepairAndAdvances = rosterInfoGroupByAttFileMap.get(adCheckVo.getAttFileId());
                // This lookup needs initTimeSet to have built the map for this attendance file,
                // which it does for every request that has a CUSTOM/"B" time set.
                Optional<RosterRepairAndAdvance> first = rosterRepairAndAdvances.stream().filter(item -> item.getCompareDate().equals(signDate)).findFirst();
                //能找到说明 两个日期区间是交叉的->需要满足:归属日期所在日历工作日天数 > 补齐日历天数
                if (first.isPresent()){
                    RosterRepairAndAdvance rosterRepairAndAdvance = first.get();
                    // The start is set only when the calendar's working days exceed the days to
                    // make up. Otherwise, or when no entry matches, the begin date stays null.
                    if (rosterRepairAndAdvance.getWorkDays()>rosterRepairAndAdvance.getNeedRepairDays()){
                        //归属日期所在日历工作日 > 补齐日历天数
                        timeRangeStart = rosterRepairAndAdvance.getLatestDate();
                    }
                }
            }else {
                // Calendar-day mode shifts today by advdaysco times -1 and takes zero time. For
                // example, with advdaysco 3 the window runs from midnight three days before today
                // to today.
                timeRangeStart = WTCDateUtils.getZeroDate(WTCDateUtils.getCustomDate(nowDate, advDaySco * -1));
            }

            // The window always ends on today's date.
            adCheckVo.setTimeBeginDate(timeRangeStart);
            adCheckVo.setTimeEndDate(nowDate);
        }else {
            // Returns false only for the attendance-period scope when no period could be found.
            hasAttPeriod = setTimeLimitPerAttPeriodDate(timeScope, billCheckResult, adCheckVo);
        }
        // A failure is added to the shared flag, and the error message carries today's date.
        this.checkResult = this.checkResult && hasAttPeriod;
        if(!hasAttPeriod){
            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.AttPeriodCheck, date2Str(nowDate));
        }
    }

    /**
     * 根据补登次数限制类型,为不同的类型设不同时间范围内允许的补登期间
     *
     * @param adCheckVo 补登申请验证Vo
     */
    private void setDateRangeByCount(AdCheckVo adCheckVo,PeriodBillCheckResult billCheckResult) {
        DynamicObject countSetDy = adCheckVo.getCountSetDy();
        //用于补登次数设置计算 - 补登次数限制 补登次数限制分为两种（按补登时间范围/按补登时间范围+补登事由）
        String limitType = countSetDy.getString("limittype");
        //是否还在期间内
        boolean hasAttPeriod = true;
        //按补登时间范围
        if ("A".equals(limitType)) {
            //补登次数范围
            String countSco = countSetDy.getString("countsco");
            Date signDate = adCheckVo.getShiftBelongDate();
            // For the attendance-period scope, the period is searched with the shift belong date
            // as both start and end, so only the period containing that date counts.
            if (TimeRangeEnum.PERIOD.getCode().equals(countSco)) {
                Optional<Tuples.Tuple2<Date, Date>> any = Optional.empty();
                if (billCheckResult != null) {
                    Long personId = adCheckVo.getPersonId();
                    personId = personId == null ? 0L : personId;
                    // 获取对应考勤期间
                    BillAttFileService attFileService = new BillAttFileService();
                    // Reads the periodBillCheckResult field and not the billCheckResult parameter;
                    // both hold the same object when called from checkAttPeriod.
                    Optional<Tuples.Tuple2<LocalDate, LocalDate>> periodStartAndEnd = attFileService.getPeriodStartAndEnd(periodBillCheckResult,personId,WTCDateUtils.toLocalDate(signDate),WTCDateUtils.toLocalDate(signDate));
                    if (periodStartAndEnd.isPresent()) {
                        any = Optional.of(new Tuples.Tuple2<>(WTCDateUtils.toDate(periodStartAndEnd.get().item1), WTCDateUtils.toDate(periodStartAndEnd.get().item2)));
                    }
                }
                if (any.isPresent()) {
                    adCheckVo.setCountBeginDate(any.get().item1);
                    adCheckVo.setCountEndDate(any.get().item2);
                } else {
                    //取不到 标记无期间
                    hasAttPeriod = false;
                }
            } else {
                // Any other scope is resolved relative to the shift belong date; for the time
                // limit, setTimeLimitPerAttPeriodDate resolves it relative to today.
                Tuple<Date, Date> tuple = LimitationRangeService.getTimeScope(countSco, signDate);
                adCheckVo.setCountBeginDate(tuple.item1);
                adCheckVo.setCountEndDate(tuple.item2);
            }
            // Only limit type "A" reaches this point; type "B" is handled by
            // setDateRangeByCountReason, and other types leave the count window unset.
            this.checkResult = this.checkResult && hasAttPeriod;
            setAttPeriodCheckErrorMsg(adCheckVo, hasAttPeriod);
        }
    }

    /**
     * 按补登时间范围+补登事由时的补登期间日期范围
     *
     * @param adCheckVo 补登申请验证VO
     */
    private void setDateRangeByCountReason(AdCheckVo adCheckVo, PeriodBillCheckResult billCheckResult) {
        DynamicObject countSetDy = adCheckVo.getCountSetDy();
        String limitType = countSetDy.getString("limittype");
        // Requests without a reason, or whose reason matches no entry, keep the count window unset
        // and do not change checkResult.
        if (!"B".equals(limitType)) {
            //补登次数设置不是按补登时间范围+补登事由 直接返回
            return;
        }
        boolean hasAttPeriod = true;
        DynamicObjectCollection reasonCountSetColl = countSetDy.getDynamicObjectCollection("entryentity");
        DynamicObject reason = adCheckVo.getReason();
        // A null reason returns before the error handling, so it never produces an error.
        if (reason == null) {
            return;
        }
        long applyReasonId = reason.getLong("id");
        // Every entry whose reason id matches is applied. When several match, the last one's
        // window wins, but a missing period from any of them still marks a failure.
        for (DynamicObject reasonCountSet : reasonCountSetColl) {
            long reasonId = reasonCountSet.getLong("reason.id");
            if (reasonId == applyReasonId) {
                String entryCountSco = reasonCountSet.getString("enticountsco");
                Date signDate = adCheckVo.getShiftBelongDate();
                // Same period search as the "A" type, but it uses the entry's own scope instead of
                // the count set's scope.
                if (TimeRangeEnum.PERIOD.getCode().equals(entryCountSco)) {
                    Optional<Tuples.Tuple2<Date, Date>> any = Optional.empty();
                    if (billCheckResult != null) {
                        Long personId = adCheckVo.getPersonId();
                        personId = personId == null ? 0L : personId;
                        // 获取对应考勤期间
                        BillAttFileService attFileService = new BillAttFileService();
                        Optional<Tuples.Tuple2<LocalDate, LocalDate>> periodStartAndEnd = attFileService.getPeriodStartAndEnd(periodBillCheckResult,personId,WTCDateUtils.toLocalDate(signDate),WTCDateUtils.toLocalDate(signDate));
                        if (periodStartAndEnd.isPresent()) {
                            any = Optional.of(new Tuples.Tuple2<>(WTCDateUtils.toDate(periodStartAndEnd.get().item1), WTCDateUtils.toDate(periodStartAndEnd.get().item2)));
                        }
                    }

                    if (any.isPresent()) {
                        adCheckVo.setCountBeginDate(any.get().item1);
                        adCheckVo.setCountEndDate(any.get().item2);
                    } else {
                        //取不到 标记无期间
                        hasAttPeriod = false;
                    }
                } else {
                    Tuple<Date,Date> tuple = LimitationRangeService.getTimeScope(entryCountSco,signDate);
                    adCheckVo.setCountBeginDate(tuple.item1);
                    adCheckVo.setCountEndDate(tuple.item2);
                }

            }
        }
        // Runs even if no entry matched; hasAttPeriod is then still true and no error is set.
        this.checkResult = this.checkResult && hasAttPeriod;
        setAttPeriodCheckErrorMsg(adCheckVo, hasAttPeriod);
    }

    private boolean setTimeLimitPerAttPeriodDate(String timeScope, PeriodBillCheckResult billCheckResult, AdCheckVo adCheckVo) {

        Date now = WTCDateUtils.toDate(LocalDate.now());
        boolean hasAttPeriod = true;
        // Unlike the count window, the time window's period search spans from the shift belong
        // date to today.
        if (TimeRangeEnum.PERIOD.getCode().equals(timeScope)) {
            Optional<Tuples.Tuple2<Date, Date>> any = Optional.empty();
            if (billCheckResult != null) {
                Long personId = adCheckVo.getPersonId();
                Date shiftBelongDate = adCheckVo.getShiftBelongDate();
                personId = personId == null ? 0L : personId;
                // Without a shift belong date no period is searched, so the request is marked as
                // having no attendance period.
                if (shiftBelongDate != null) {
                    BillAttFileService billAttFileService = new BillAttFileService();
                    // The start and end passed here match the two dates
                    // initNeedQueryPeriodPersonList added for this person.
                    Optional<Tuples.Tuple2<LocalDate, LocalDate>> periodStartAndEnd = billAttFileService.getPeriodStartAndEnd(billCheckResult, personId, WTCDateUtils.toLocalDate(shiftBelongDate), LocalDate.now());
                    if (periodStartAndEnd.isPresent()) {
                        Tuples.Tuple2<LocalDate, LocalDate> localDateLocalDateTuple = periodStartAndEnd.get();
                        any = Optional.of(new Tuples.Tuple2<>(WTCDateUtils.toDate(localDateLocalDateTuple.item1), WTCDateUtils.toDate(localDateLocalDateTuple.item2)));
                    }

                }
            }

            if (any.isPresent()) {
                adCheckVo.setTimeBeginDate(any.get().item1);
                adCheckVo.setTimeEndDate(any.get().item2);
            } else {
                // Reached when the batch result is null or holds no matching period for this
                // person and date span.
                hasAttPeriod = false;
            }
        } else {
            // Other time scopes are resolved relative to today rather than to the shift belong
            // date.
            Tuple<Date, Date> tuple = LimitationRangeService.getTimeScope(timeScope, now);
            adCheckVo.setTimeBeginDate(tuple.item1);
            adCheckVo.setTimeEndDate(tuple.item2);

        }

        return  hasAttPeriod;
    }

    private void setAttPeriodCheckErrorMsg(AdCheckVo adCheckVo, boolean hasAttPeriod) {
        if (!hasAttPeriod) {
            // The message uses the request's sign date, while the time-limit failure in
            // setDateRangeByTime uses today's date.
            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.AttPeriodCheck, date2Str(adCheckVo.getSignDate()));
        }
    }

    private void initTimeSet() {
        //初始化补登规则时间设置
        if (checkTimeSet) {
            // Loads all referenced time sets once. A request whose rule has time-set id 0, or an
            // id not in the result, keeps a null time set and skips the time limit.
            List<DynamicObject> timeSetList = SupSignHelper.queryTimeSet(ctx.getTimeSetIdSet());
            // A set is used, so entries that compare equal collapse into one before the
            // working-day query.
            Set<RosterRepairAndAdvance> rosterRepairAndAdvances = Sets.newHashSetWithExpectedSize(remainAdCheckVoList.size());
            Date nowDate = new Date();
            for (AdCheckVo adCheckVo : remainAdCheckVoList) {

                //当前补登申请验证单对应的补登规则
                DynamicObject adRule = adCheckVo.getAdRuleDy();
                //根据补登规则获取时间设置ID
                long timeSetId = SignCardCommonService.getObjectId(adRule, "timeset");
                // An id of 0 means the rule has no time set to attach.
                if (timeSetId == 0) {
                    continue;
                }
                // 获取补登规则时间设置
                Optional<DynamicObject> any = timeSetList.stream()
                        .filter(timeSetDy -> timeSetId == timeSetDy.getLong("id")).findAny();
                // The time set is attached even when checkTimeSet is false only if this block
                // runs; since the whole block is guarded by checkTimeSet, disabling it leaves
                // every time set null.
                if (any.isPresent()) {
                    DynamicObject timeSetDy = any.get();
                    adCheckVo.setTimeSetDy(timeSetDy);
                    //自定义时间范围且按工作日计算时 需要查询工作日信息 来确定补登开始时间
                    String timeScope = timeSetDy.getString("timescope");
                    // Only the custom scope in working-day mode needs calendar data; other scopes
                    // need nothing extra here.
                    if (TimeRangeEnum.CUSTOM.getCode().equals(timeScope)){
                        String dayType = timeSetDy.getString("daytype");
                        if ("B".equals(dayType)){
                            // All entries share one nowDate taken before the loop, so every
                            // request is measured against the same instant.
                            RosterRepairAndAdvance rosterRepairAndAdvance = new RosterRepairAndAdvance(adCheckVo.getAttFileId(), nowDate,adCheckVo.getShiftBelongDate());
                            //此处为客户维护的补登前时间
                            rosterRepairAndAdvance.setNeedRepairDays(timeSetDy.getInt("advdaysco"));
                            rosterRepairAndAdvances.add(rosterRepairAndAdvance);
                        }
                    }
                }
            }
            // The working-day service is called once, and only when at least one request needs it.
            if (!CollectionUtils.isEmpty(rosterRepairAndAdvances)){
                Set<RosterRepairAndAdvance> workDays = EvaluationServiceHelper.getWorkDays(rosterRepairAndAdvances);
                LOG.info("AttPeriodCheckService.EvaluationServiceHelper.getWorkDays.end，rosterRepairAndAdvances size ={},workDays size={}",rosterRepairAndAdvances.size(),workDays.size());
                // Results are grouped by attendance file so setDateRangeByTime can pick a
                // request's entries and then match them by compare date.
                rosterInfoGroupByAttFileMap = workDays.stream().collect(Collectors.groupingBy(RosterRepairAndAdvance::getAttFileBoId));

            }
        }
    }

    /**
     * 初始化需要查询考勤期间的员工
     *
     * @param remainAdCheckVoList 需要判断的补登申请vo
     */
    private Map<Long, List<LocalDate>> initNeedQueryPeriodPersonList(List<AdCheckVo> remainAdCheckVoList) {

        // Keys are person ids and may include null, since HashMap accepts a null key. Each list
        // collects the dates whose attendance periods must be fetched.
        Map<Long, List<LocalDate>> needQueryPeriodPersonMap = new HashMap<>(16);

        for (AdCheckVo adCheckVo : remainAdCheckVoList) {

            //获取人员次数设置 初始化员工 及要查询的时间
            initNeedQueryPeriodPersonListByCountSet(adCheckVo, needQueryPeriodPersonMap);

            //获取人员时间设置 初始化员工 及要查询的时间
            DynamicObject timeSetDy = adCheckVo.getTimeSetDy();
            // The time-limit lookup covers both the shift belong date and today, matching the span
            // that setTimeLimitPerAttPeriodDate later searches.
            if (timeSetDy != null) {
                String timeScope = timeSetDy.getString("timescope");
                if (TimeRangeEnum.PERIOD.getCode().equals(timeScope)) {
                    Long personId = adCheckVo.getPersonId();
                    // One person with several requests shares a single list, so dates may repeat.
                    // For example, count and time scopes both set to period add the same two dates
                    // twice.
                    List<LocalDate> localDates = needQueryPeriodPersonMap.computeIfAbsent(personId, k -> new ArrayList<>(10));
                    Date shiftBelongDate = adCheckVo.getShiftBelongDate();
                    if(shiftBelongDate!=null) {
                        localDates.add(WTCDateUtils.toLocalDate(shiftBelongDate));
                    }
                    // Today is added even when the shift belong date is missing.
                    localDates.add(LocalDate.now());
                }
            }
        }

        return needQueryPeriodPersonMap;
    }

    private void initNeedQueryPeriodPersonListByCountSet(AdCheckVo adCheckVo, Map<Long, List<LocalDate>> needQueryPeriodPerson) {

        DynamicObject countSetDy = adCheckVo.getCountSetDy();
        Long personId = adCheckVo.getPersonId();
        // Without a count set, this request adds nothing for the count limit.
        if (countSetDy != null) {

            String countSco = countSetDy.getString("countsco");
            //按考勤期间
            if (TimeRangeEnum.PERIOD.getCode().equals(countSco)) {
                // Adds the shift belong date (when present) and today, so the batch lookup can
                // cover the period that the count step searches.
                List<LocalDate> localDates = needQueryPeriodPerson.computeIfAbsent(personId, k -> new ArrayList<>(10));
                Date shiftBelongDate = adCheckVo.getShiftBelongDate();
                if(shiftBelongDate!=null) {
                    //直接取归属日计算本次归属日期的考勤期间
                    Date applyDate = shiftBelongDate;
                    localDates.add(WTCDateUtils.toLocalDate(applyDate));

                }
                //日期结束值设置为当前日期
                localDates.add(LocalDate.now());
            } else {


                // Scans the reason entries whatever the limit type, so a period scope on any entry
                // triggers the lookup.
                DynamicObjectCollection byReasonColl = countSetDy.getDynamicObjectCollection("entryentity");
                for (DynamicObject byReasonDy : byReasonColl) {
                    String byReasonCountSco = byReasonDy.getString("enticountsco");

                    if (TimeRangeEnum.PERIOD.getCode().equals(byReasonCountSco)) {
                        List<LocalDate> localDates = needQueryPeriodPerson.computeIfAbsent(personId, k -> new ArrayList<>(10));
                        Date shiftBelongDate = adCheckVo.getShiftBelongDate();
                        if(shiftBelongDate!=null) {
                            //直接取归属日计算本次归属日期的考勤期间
                            Date applyDate = shiftBelongDate;
                            localDates.add(WTCDateUtils.toLocalDate(applyDate));

                        }
                        //日期结束值设置为当前日期
                        localDates.add(LocalDate.now());
                        // Stops at the first period-scoped entry. With two such entries, the dates
                        // are still added only once for this request.
                        break;
                    }
                }
            }
        }
    }

}
