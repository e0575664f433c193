/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse, written from
 * this project's callers; not Kingdee's code. The roster of attendance files over a date range: per file and
 * day the roster entry (DutyShift) and the shift version in force (Shift); EvaluationServiceHelper fills it.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DutyShiftResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Long, Map<LocalDate, DutyShift>> dutyShifts = new HashMap<>();
    private final Map<Long, Map<LocalDate, Shift>> shifts = new HashMap<>();
    private final Map<Long, Shift> shiftDetailMap = new HashMap<>();

    /** Puts the roster day of a file (under the file id the caller asked with) and its shift. */
    public void putDutyShift(Long attFileId, Date date, DutyShift dutyShift, Shift shift) {
        LocalDate day = day(date);
        dutyShifts.computeIfAbsent(attFileId, k -> new HashMap<>()).put(day, dutyShift);
        if (shift != null) {
            shifts.computeIfAbsent(attFileId, k -> new HashMap<>()).put(day, shift);
            shiftDetailMap.put(shift.getId(), shift);
        }
    }

    /** The shift of the file in force on the date. */
    public Optional<Shift> getCurrShiftHis(Long attFileId, Date date) {
        Map<LocalDate, Shift> days = shifts.get(attFileId);
        return days == null || date == null ? Optional.empty() : Optional.ofNullable(days.get(day(date)));
    }

    /** The shift of the file on the date (as {@link #getCurrShiftHis}). */
    public Optional<Shift> getShiftByAttFileBoId(Long attFileBoId, Date date) {
        return getCurrShiftHis(attFileBoId, date);
    }

    /** The roster entry of the file on the date. */
    public Optional<DutyShift> getDutyShift(Long attFileId, Date date) {
        Map<LocalDate, DutyShift> days = dutyShifts.get(attFileId);
        return days == null || date == null ? Optional.empty() : Optional.ofNullable(days.get(day(date)));
    }

    /** The shifts of the roster by shift version id; null when the roster holds no shift at all. */
    public Map<Long, Shift> getShiftDetailMap() {
        return shiftDetailMap.isEmpty() ? null : shiftDetailMap;
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
