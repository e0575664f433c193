/*
 * Supports limits on supplementary signing by turning a time-range code and a sign date into the
 * start and end dates of the range that contains that date. It also wraps queries for attendance
 * periods. TIME_RANGE_FUN maps each code to a pair of WTCDateUtils functions, and getTimeScope
 * applies that pair. The period lookups delegate to PerAttPeriodQueryServiceImpl or
 * AttPeriodCommonService.
 */
package kd.wtc.wtpm.business.signcard.supplyapply.service;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodCommonService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.TimeRangeEnum;
import kd.wtc.wtpm.vo.suppleapply.FunctionTuple;

/**
 * description:补签限制范围service
 *
 */
public class LimitationRangeService {
    private static final Log LOG = LogFactory.getLog(LimitationRangeService.class);

    private LimitationRangeService() {
    }
    @Deprecated
    public static final Map<String, Supplier<String>> TIME_RANGE_DESC_MAP = ImmutableMap.of(TimeRangeEnum.WEEK.getCode(),
            SupSignKDString::week, TimeRangeEnum.MONTH.getCode(), SupSignKDString::month,
            TimeRangeEnum.PERIOD.getCode(), SupSignKDString::attPeriod, TimeRangeEnum.QUARTER.getCode(),
            SupSignKDString::quarter, TimeRangeEnum.YEAR.getCode(), SupSignKDString::year);
    /**
     * Holds only the WEEK, MONTH, QUARTER and YEAR codes. PERIOD appears in the description map
     * but not here, so getTimeScope returns two nulls for it.
     */
    public static final Map<String, FunctionTuple<Date, Date>> TIME_RANGE_FUN = ImmutableMap.of(TimeRangeEnum.WEEK.getCode(),
            new FunctionTuple<>(WTCDateUtils::getBeginDayOfWeek, WTCDateUtils::getEndDayOfWeek), TimeRangeEnum.MONTH.getCode(),
            new FunctionTuple<>(WTCDateUtils::getBeginDayOfMonth, WTCDateUtils::getEndDayOfMonth), TimeRangeEnum.QUARTER.getCode(),
            new FunctionTuple<>(WTCDateUtils::getStartDayOfQuarter, WTCDateUtils::getEndDayOfQuarter), TimeRangeEnum.YEAR.getCode(),
            new FunctionTuple<>(WTCDateUtils::getBeginDayOfYear, WTCDateUtils::getEndDayOfYear));

    @Deprecated
    public static List<PerAttPeriod> getPerAttPeriodList(Collection<Long> personIds, Date beginDate, Date endDate) {
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        // Person ids are copied into a HashSet, so any duplicates collapse before the query.
        queryParam.setAttPersonIdSet(Sets.newHashSet(personIds));
        queryParam.setStartDate(beginDate);
        queryParam.setEndDate(endDate);
        return PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
    }


    /**
     * 查询周期数据
     *
     * @param needQueryPeriodPersonMap
     */
    public static PeriodBillCheckResult getPerAttPeriods(Map<Long, List<LocalDate>> needQueryPeriodPersonMap) {
        AttPeriodCommonService commonService = new AttPeriodCommonService();
        PeriodBillCheckResult periodBillCheckResult = commonService.getPeriodBillCheckResult(needQueryPeriodPersonMap);
        // The check result is logged through BillAttFileService using this class's logger before
        // being returned.
        BillAttFileService.getBillPeriodKeyInfoLog(periodBillCheckResult, LOG);
        return periodBillCheckResult;
    }


    public static List<PerAttPeriod> getPerAttPeriodList(Long personId, Date beginDate, Date endDate) {
        // Single-person wrapper that routes through the deprecated collection overload.
        return getPerAttPeriodList(Lists.newArrayList(personId), beginDate, endDate);
    }

    /**
     * 获取时间范围
     * @param countSco
     * @param signDate
     */
    public static Tuple<Date, Date> getTimeScope(String countSco, Date signDate){
        Date rangeBeginDate = null;
        Date rangeEndDate = null;
        // A null signDate, a null code, or a code missing from the map all leave both bounds null.
        // For the MONTH code, signDate is passed to getBeginDayOfMonth and getEndDayOfMonth.
        if (!CollectionUtils.isEmpty(TIME_RANGE_FUN) && signDate != null && countSco != null) {
            FunctionTuple<Date, Date> functionTuple = TIME_RANGE_FUN.get(countSco);
            if (functionTuple != null) {
                rangeBeginDate = functionTuple.getF1().apply(signDate);
                rangeEndDate = functionTuple.getF2().apply(signDate);
            }

        }
        // A Tuple is always returned, even when its items are null, so callers must check item1
        // and item2.
        return new Tuple<>(rangeBeginDate, rangeEndDate);
    }

}
