/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.bill.VaBillService, written from this project's
 * callers; not Kingdee's code. Splits leave bills over the roster days of a file: for each bill, the part of
 * its time on each day of the range, marked when that day's shift is a rest shift that needs no punch.
 */
package kd.wtc.wtbs.business.bill;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class VaBillService {

    private static final VaBillService INSTANCE = new VaBillService();

    public static VaBillService getInstance() {
        return INSTANCE;
    }

    /** One result per bill (in the order given), its day parts in one entry. */
    public List<VaBillWithTimeVo> parseVaBillByShifts(VaBillParseParam param) {
        List<VaBillWithTimeVo> result = new ArrayList<>();
        if (param == null || param.getVaBillVos() == null || param.getStartDate() == null
                || param.getEndDate() == null) {
            return result;
        }
        LocalDate first = day(param.getStartDate());
        LocalDate last = day(param.getEndDate());
        for (VaBillVo bill : param.getVaBillVos()) {
            if (bill.getStartDateTime() == null || bill.getEndDateTime() == null) {
                continue;
            }
            VaBillEntryEntityValidVo entry = new VaBillEntryEntityValidVo();
            for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
                Date dayStart = toDate(day);
                Date dayEnd = toDate(day.plusDays(1));
                Date start = bill.getStartDateTime().after(dayStart) ? bill.getStartDateTime() : dayStart;
                Date end = bill.getEndDateTime().before(dayEnd) ? bill.getEndDateTime() : dayEnd;
                if (!start.before(end)) {
                    continue;
                }
                VaEntryValidTimeVo time = new VaEntryValidTimeVo();
                time.setStartDateTime(start);
                time.setEndDateTime(end);
                Optional<Shift> shift = param.getDutyShiftResponse() == null ? Optional.<Shift>empty()
                        : param.getDutyShiftResponse().getCurrShiftHis(param.getAttFileBoid(), dayStart);
                time.setOffNonPlan(shift.map(s -> s.isOff() && s.getOffNonPlan()).orElse(false));
                entry.getVaEntryValidTimeVoList().add(time);
            }
            VaBillWithTimeVo withTime = new VaBillWithTimeVo();
            withTime.setBillId(bill.getId());
            withTime.getEntryEntities().add(entry);
            result.add(withTime);
        }
        return result;
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
