/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.attperiod.AttPeriodCommonService, written from
 * this project's callers; not Kingdee's code. Finds the attendance periods ("wtp_perattperiod", see
 * PerAttPeriodQueryServiceImpl) that hold the dates a bill check asks about.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;

public class AttPeriodCommonService {

    /** Per person, the periods that hold at least one of the person's dates. */
    public PeriodBillCheckResult getPeriodBillCheckResult(Map<Long, List<LocalDate>> personDates) {
        PeriodBillCheckResult result = new PeriodBillCheckResult();
        if (personDates == null) {
            return result;
        }
        for (Map.Entry<Long, List<LocalDate>> entry : personDates.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            List<LocalDate> dates = new ArrayList<>(entry.getValue());
            Collections.sort(dates);
            List<PerAttPeriod> holding = new ArrayList<>();
            for (PerAttPeriod period : PerAttPeriodQueryServiceImpl.query(Collections.singletonList(entry.getKey()),
                    toDate(dates.get(0)), toDate(dates.get(dates.size() - 1)))) {
                for (LocalDate date : dates) {
                    if (holds(period, date)) {
                        holding.add(period);
                        break;
                    }
                }
            }
            result.getPeriodMap().put(entry.getKey(), holding);
        }
        return result;
    }

    /** Whether the period (begin..end, open where empty) holds the date. */
    public static boolean holds(PerAttPeriod period, LocalDate date) {
        return (period.getPerAttBeginDate() == null || !toLocalDate(period.getPerAttBeginDate()).isAfter(date))
                && (period.getPerAttEndDate() == null || !toLocalDate(period.getPerAttEndDate()).isBefore(date));
    }

    static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
