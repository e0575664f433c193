/*
 * Loads history rows of attendance-file calendar assignments, timezone assignments and
 * supplementary-sign rules, each keyed by boid. File-level lookups go through
 * AttFileScheduleServiceImpl. Plan and rule lookups build a QFilter from WTCHisServiceHelper's
 * data-status filter and isCurrentVersion(false), optionally add a date-range filter, then load
 * the matching rows. The rows are grouped into a map keyed by their boid. The class holds no state
 * apart from one shared plan DAO.
 */
package kd.wtc.wtpm.business.signcard.supplyapply.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.IAttFileScheduleSrevice;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtpm.business.signcard.SignCardHelperFactory;

/**
 * description: 补签单数据历史表处理类
 *
 */
public class SupSignHisHelper {

    private SupSignHisHelper() {
        // 避免实例化
    }

    /**
     * Shared by both getPlanHis overloads and built over the entity number of AttFilePlanEnum.AD.
     * querySuppleRuleHis loads through a separate helper instead.
     */
    private static final HRBaseServiceHelper AD_PLAN_DAO = new HRBaseServiceHelper(AttFilePlanEnum.AD.getEntityNumber());

    /**
     * 根据员工id获得员工考勤档案日期范围内有效日期所有考勤日历历史数据
     *
     * @param attFileIds     员工id
     * @return 所有考勤日历历史数据
     */
    public static Map<Long, List<DynamicObject>> getAttFilePlanHis(Collection<Long> attFileIds) {
        // Empty input returns a new mutable map without calling the service.
        if (CollectionUtils.isEmpty(attFileIds)) {
            return new HashMap<>(0);
        }
        IAttFileScheduleSrevice scheduleService = new AttFileScheduleServiceImpl();
        // The collection is copied into an ArrayList for the service call, and the AD schedule
        // kind is requested.
        return scheduleService.queryAttFileSchedule(Lists.newArrayList(attFileIds), AttFileScheduleEnum.AD, false);
    }

    /**
     * 根据员工id、日期范围获取员工考勤档案日期范围内考勤日历历史数据
     *
     * @param attFileIds
     * @param beginDate
     * @param endDate
     * @return 考勤日历历史数据
     */
    public static Map<Long, List<DynamicObject>> getAttFilePlanHis(Collection<Long> attFileIds, Date beginDate, Date endDate) {
        if (CollectionUtils.isEmpty(attFileIds)) {
            return new HashMap<>(0);
        }
        IAttFileScheduleSrevice scheduleService = new AttFileScheduleServiceImpl();
        // Same AD lookup as above, but the date-bounded service method limits the result to
        // beginDate..endDate.
        return scheduleService.queryFileScheduleByFileBoidAndDate(Lists.newArrayList(attFileIds), AttFileScheduleEnum.AD, beginDate, endDate);
    }

    /**
     * Each boid carries its own date range, so one query covers plans whose ranges differ.
     */
    public static Map<Long, List<DynamicObject>> getPlanHis(Map<Long, Tuple<Date, Date>> planDateRangeMap) {
        if (CollectionUtils.isEmpty(planDateRangeMap)) {
            // Unlike the attendance-file overloads, the empty result here is immutable.
            return Collections.emptyMap();
        }
        QFilter planFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        planFilter.and(WTCHisServiceHelper.isCurrentVersion(false));

        // 每个boid与其日期范围组成一个条件，各条件之间取或
        List<QFilter> qFilterList = new ArrayList<>(planDateRangeMap.size());
        for (Map.Entry<Long, Tuple<Date, Date>> entry : planDateRangeMap.entrySet()) {
            QFilter qFilter = new QFilter("boid", "=", entry.getKey());
            QFilter dateFilter = AttFileQueryHelper.getDateQFilter(entry.getValue().item1, entry.getValue().item2, true);
            qFilter.and(dateFilter);
            qFilterList.add(qFilter);
        }
        // The map is non-empty at this point, so the list has at least one element. The first
        // element becomes the base, and the rest are OR-ed onto it in place. For example, {1:[Jan
        // 1, Jan 31], 2:[Feb 1, Feb 28]} becomes (boid=1 AND Jan range) OR (boid=2 AND Feb range).
        QFilter qFilter = qFilterList.remove(0);
        for (QFilter filter : qFilterList) {
            qFilter.or(filter);
        }
        // The whole OR group is AND-ed as one unit, giving status AND version AND (group1 OR
        // group2 ...).
        planFilter.and(qFilter);

        DynamicObject[] planArr = AD_PLAN_DAO.loadDynamicObjectArray(planFilter.toArray());
        // Rows sharing a boid end up in one list, kept in the order of the loaded array.
        return Arrays.stream(planArr).collect(Collectors.groupingBy(plan -> plan.getLong("boid")));
    }

    public static Map<Long, List<DynamicObject>> getPlanHis(Collection<Long> planIds) {
        // Passing null dates means no date restriction is applied.
        return getPlanHis(planIds, null, null);
    }

    public static Map<Long, List<DynamicObject>> getPlanHis(Collection<Long> planIds, Date beginDate, Date endDate) {
        // There is no empty check on planIds here, so the query is always issued.
        QFilter planFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        planFilter.and("boid", "in", planIds);
        planFilter.and(WTCHisServiceHelper.isCurrentVersion(false));

        // The date filter is added only when both bounds are present. If just one is null, the
        // range is ignored entirely.
        if (beginDate != null && endDate != null) {
            QFilter dateFilter = AttFileQueryHelper.getDateQFilter(beginDate, endDate, true);
            planFilter.and(dateFilter);
        }

        DynamicObject[] planArr = AD_PLAN_DAO.loadDynamicObjectArray(planFilter.toArray());
        return Arrays.stream(planArr).collect(Collectors.groupingBy(plan -> plan.getLong("boid")));
    }

    /**
     * 查询补签规则历史数据
     *
     * @param ruleIds
     * @param beginDate
     * @param endDate
     * @return key = boid ,value = dylist
     */
    public static Map<Long, List<DynamicObject>> querySuppleRuleHis(Collection<Long> ruleIds, Date beginDate, Date endDate) {
        if (CollectionUtils.isEmpty(ruleIds)) {
            return Collections.emptyMap();
        }
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and("boid", "in", ruleIds);
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));

        if (beginDate != null && endDate != null) {
            QFilter dateFilter = AttFileQueryHelper.getDateQFilter(beginDate, endDate, true);
            qFilter.and(dateFilter);
        }
        // Rule history is read through the helper that the factory returns for "wtp_supplerule".
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtp_supplerule");
        DynamicObject[] ruleArr = serviceHelper.loadDynamicObjectArray(qFilter.toArray());

        // A null or empty load result yields an immutable empty map.
        if (ruleArr == null || ruleArr.length == 0) {
            return Collections.emptyMap();
        }

        return Arrays.stream(ruleArr).collect(Collectors.groupingBy(rule -> rule.getLong("boid")));
    }

    /**
     * 获取一个员工在某天的考勤档案时区数据
     *
     * @param attFileBoId
     * @param signDate
     */
    public static DynamicObject getTimeZoneHis(long attFileBoId, Date signDate) {
        // Queries the TZ schedule kind over a one-day range, with signDate as both start and end.
        IAttFileScheduleSrevice scheduleService = new AttFileScheduleServiceImpl();
        Map<Long, List<DynamicObject>> longListMap = scheduleService
            .queryFileScheduleByFileBoidAndDate(Lists.newArrayList(attFileBoId), AttFileScheduleEnum.TZ,
                signDate, signDate);
        // Returns null when nothing is found, either for the whole map or for this boid.
        if (CollectionUtils.isEmpty(longListMap)) {
            return null;
        }
        List<DynamicObject> list = longListMap.get(attFileBoId);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        // If several records match the day, only the first in the service's order is returned.
        return list.get(0);
    }
}
