/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService,
 * written from this project's callers; not Kingdee's code. Reads the attendance periods a bill check found.
 */
package kd.wtc.wtbs.business.web.billservice.attfile;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodCommonService;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.Tuples;

public class BillAttFileService {

    /** Logs how many periods were found for how many persons. */
    public static void getBillPeriodKeyInfoLog(PeriodBillCheckResult result, Log log) {
        if (result == null || log == null) {
            return;
        }
        int periods = 0;
        for (List<PerAttPeriod> list : result.getPeriodMap().values()) {
            periods += list == null ? 0 : list.size();
        }
        log.info("BillAttFileService.periodBillCheckResult persons={}, periods={}", result.getPeriodMap().size(),
                periods);
    }

    /**
     * From the begin of the person's period that holds the first date to the end of the one that holds the
     * second date; empty when either date lies in no period found.
     */
    public Optional<Tuples.Tuple2<LocalDate, LocalDate>> getPeriodStartAndEnd(PeriodBillCheckResult result,
                                                                              Long personId, LocalDate startDate,
                                                                              LocalDate endDate) {
        if (result == null || personId == null || startDate == null || endDate == null) {
            return Optional.empty();
        }
        Map<Long, List<PerAttPeriod>> periodMap = result.getPeriodMap();
        List<PerAttPeriod> periods = periodMap == null ? null : periodMap.get(personId);
        if (periods == null) {
            return Optional.empty();
        }
        PerAttPeriod first = null;
        PerAttPeriod last = null;
        for (PerAttPeriod period : periods) {
            if (first == null && AttPeriodCommonService.holds(period, startDate)) {
                first = period;
            }
            if (last == null && AttPeriodCommonService.holds(period, endDate)) {
                last = period;
            }
        }
        if (first == null || last == null || first.getPerAttBeginDate() == null || last.getPerAttEndDate() == null) {
            return Optional.empty();
        }
        return Optional.of(new Tuples.Tuple2<>(toLocalDate(first.getPerAttBeginDate()),
                toLocalDate(last.getPerAttEndDate())));
    }

    private static LocalDate toLocalDate(java.util.Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
