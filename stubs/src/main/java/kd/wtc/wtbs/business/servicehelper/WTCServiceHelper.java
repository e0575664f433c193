/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.servicehelper.WTCServiceHelper, written from this
 * project's callers; not Kingdee's code. Calls services of other apps; the stand-in answers the ones the
 * project calls from the store:
 * - haos IHAOSBatchAdminOrgInfoQueryService.batchGetAllSubOrg: HAOSMServiceImpl ("haos_adminorghr");
 * - wtom IOverTimeApplyBillService.queryDutyDateMaxAndMinTime: audited (billstatus "C") overtime bills
 *   "wtom_overtimeapplybill" (personid; entries "sdentry" with otdutydate, otdstarttime, otdendtime and
 *   "scentry" with dutydate, otstartdate, otenddate): per person and duty date the earliest start and the
 *   latest end;
 * - wtabm IVaApplyBillService.getVaBillInfoByAttFileBoids: audited (billstatus "C") leave bills
 *   "wtabm_vaapply" (attfile = the file's boid, billno; entry "entryentity" with startdate, enddate): one
 *   VaBillVo per entry that meets the range, by file.
 * Any other service is not served: the call fails.
 */
package kd.wtc.wtbs.business.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.rpc.AttFilesVaBillReq;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;

public class WTCServiceHelper {

    public static final String OVERTIME_BILL = "wtom_overtimeapplybill";
    public static final String LEAVE_BILL = "wtabm_vaapply";
    private static final String AUDITED = "C";

    private WTCServiceHelper() {
    }

    /** A service of an HR master-data app. */
    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("haos".equals(appId) && "IHAOSBatchAdminOrgInfoQueryService".equals(serviceName)
                && "batchGetAllSubOrg".equals(methodName)) {
            return HAOSMServiceImpl.getInstance().batchGetAllSubOrg((List<Long>) args[0], (Date) args[1]);
        }
        throw notServed(appId, serviceName, methodName);
    }

    /** A service of the overtime app (wtom). */
    @SuppressWarnings("unchecked")
    public static Object invokeWtcWtomBizService(String serviceName, String methodName, Object[] args) {
        if ("IOverTimeApplyBillService".equals(serviceName) && "queryDutyDateMaxAndMinTime".equals(methodName)) {
            return queryDutyDateMaxAndMinTime((Collection<Long>) args[0], (Date) args[1], (Date) args[2]);
        }
        throw notServed("wtom", serviceName, methodName);
    }

    /** A service of the leave app (wtabm). */
    public static Object invokeWtcWtabmBizService(String serviceName, String methodName, Object[] args) {
        if ("IVaApplyBillService".equals(serviceName) && "getVaBillInfoByAttFileBoids".equals(methodName)) {
            return getVaBillInfoByAttFileBoids((AttFilesVaBillReq) args[0]);
        }
        throw notServed("wtabm", serviceName, methodName);
    }

    private static KDBizException notServed(String appId, String serviceName, String methodName) {
        return new KDBizException("service not served by the stand-in: " + appId + "." + serviceName + "."
                + methodName);
    }

    private static Map<Long, Map<Date, OtDutyDateStartEndTime>> queryDutyDateMaxAndMinTime(
            Collection<Long> personIds, Date startDate, Date endDate) {
        Map<Long, Map<Date, OtDutyDateStartEndTime>> result = new HashMap<>();
        if (personIds == null || personIds.isEmpty() || startDate == null || endDate == null) {
            return result;
        }
        LocalDate start = day(startDate);
        LocalDate end = day(endDate);
        QFilter filter = new QFilter("personid", "in", new ArrayList<>(personIds)).and("billstatus", "=", AUDITED);
        for (DynamicObject bill : EntityStore.load(OVERTIME_BILL, new QFilter[]{filter}, "id", -1)) {
            Map<Date, OtDutyDateStartEndTime> byDate = result.computeIfAbsent(bill.getLong("personid"),
                    k -> new HashMap<>());
            for (DynamicObject entry : bill.getDynamicObjectCollection("sdentry")) {
                merge(byDate, entry.getDate("otdutydate"), entry.getDate("otdstarttime"),
                        entry.getDate("otdendtime"), start, end);
            }
            for (DynamicObject entry : bill.getDynamicObjectCollection("scentry")) {
                merge(byDate, entry.getDate("dutydate"), entry.getDate("otstartdate"), entry.getDate("otenddate"),
                        start, end);
            }
        }
        result.values().removeIf(Map::isEmpty);
        return result;
    }

    private static void merge(Map<Date, OtDutyDateStartEndTime> byDate, Date dutyDate, Date otStart, Date otEnd,
                              LocalDate start, LocalDate end) {
        if (dutyDate == null || otStart == null || otEnd == null) {
            return;
        }
        LocalDate duty = day(dutyDate);
        if (duty.isBefore(start) || duty.isAfter(end)) {
            return;
        }
        Date key = Date.from(duty.atStartOfDay(ZoneId.systemDefault()).toInstant());
        OtDutyDateStartEndTime time = byDate.get(key);
        if (time == null) {
            time = new OtDutyDateStartEndTime();
            time.setStartTime(otStart);
            time.setEndTime(otEnd);
            byDate.put(key, time);
            return;
        }
        if (otStart.before(time.getStartTime())) {
            time.setStartTime(otStart);
        }
        if (otEnd.after(time.getEndTime())) {
            time.setEndTime(otEnd);
        }
    }

    private static Map<Long, List<VaBillVo>> getVaBillInfoByAttFileBoids(AttFilesVaBillReq req) {
        Map<Long, List<VaBillVo>> result = new HashMap<>();
        if (req == null || req.getAttFileBoIds() == null || req.getAttFileBoIds().isEmpty()) {
            return result;
        }
        Date rangeStart = req.getStartDate() == null ? null
                : Date.from(day(req.getStartDate()).atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date rangeEnd = req.getEndDate() == null ? null
                : Date.from(day(req.getEndDate()).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        QFilter filter = new QFilter("attfile", "in", new ArrayList<>(req.getAttFileBoIds()))
                .and("billstatus", "=", AUDITED);
        for (DynamicObject bill : EntityStore.load(LEAVE_BILL, new QFilter[]{filter}, "id", -1)) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                Date start = entry.getDate("startdate");
                Date end = entry.getDate("enddate");
                if (start == null || end == null || rangeEnd != null && !start.before(rangeEnd)
                        || rangeStart != null && end.before(rangeStart)) {
                    continue;
                }
                VaBillVo vo = new VaBillVo();
                vo.setId(bill.getLong("id"));
                vo.setBillNo(bill.getString("billno"));
                vo.setAttFileBoId(bill.getLong("attfile"));
                vo.setStartDateTime(start);
                vo.setEndDateTime(end);
                result.computeIfAbsent(vo.getAttFileBoId(), k -> new ArrayList<>()).add(vo);
            }
        }
        return result;
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
