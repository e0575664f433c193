/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper, written
 * from this project's callers; not Kingdee's code. The roster of attendance files from the store entity
 * "wts_roster": one row per file and day, fields attfile (the file's boid), rosterdate, rostertype ("0" plan,
 * "1" fact; a fact row wins over a plan row of the same day), shift (the shift's boid or reference,
 * "wtbd_shift"; the version in force that day is used, see ShiftService) and datetype (optional reference
 * with number/name). A day without a row or without a shift is not rostered.
 */
package kd.wtc.wtbs.business.web.evaluation;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.common.model.evaluation.DateTypeModel;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class EvaluationServiceHelper {

    /** The store entity of the roster. */
    public static final String ROSTER = "wts_roster";

    private EvaluationServiceHelper() {
    }

    /**
     * The roster of the files over the days from start to end. A file may be named by its boid or by the id of
     * one of its versions; the answer is kept under the id asked with.
     */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileIds, Date startDate, Date endDate) {
        DutyShiftResponse response = new DutyShiftResponse();
        if (attFileIds == null || startDate == null || endDate == null) {
            return response;
        }
        for (Long askedId : attFileIds) {
            Long boId = AttFileStore.fileOf(askedId);
            for (Map.Entry<LocalDate, DynamicObject> rosterDay : rosterDays(boId == null ? askedId : boId, startDate,
                    endDate).entrySet()) {
                Date date = toDate(rosterDay.getKey());
                DynamicObject row = rosterDay.getValue();
                Shift shift = null;
                DynamicObject shiftVersion = ShiftService.versionOn(ShiftService.SHIFT, row.getLong("shift"), date);
                if (shiftVersion != null) {
                    shift = ShiftService.buildShift(shiftVersion, date);
                }
                DutyShift dutyShift = new DutyShift();
                dutyShift.setAttFileBoId(boId == null ? askedId : boId);
                dutyShift.setRosterDate(date);
                dutyShift.setRosterType(row.getString("rostertype") == null ? "1" : row.getString("rostertype"));
                dutyShift.setShiftId(shift == null ? 0L : shift.getId());
                dutyShift.setDateTypeModel(new DateTypeModel(row.getLong("datetype"),
                        row.get("datetype") == null ? null : row.getString("datetype.number"),
                        row.get("datetype") == null ? null : row.getString("datetype.name")));
                response.putDutyShift(askedId, date, dutyShift, shift);
            }
        }
        return response;
    }

    /**
     * Counts work days (rostered days whose shift is not a rest shift) for each question: the work days from
     * its compare date to its current date, and the latest date from which, counting back from the current date,
     * the asked number of work days is reached (null when it is not reached within a year).
     */
    public static Set<RosterRepairAndAdvance> getWorkDays(Set<RosterRepairAndAdvance> questions) {
        if (questions == null) {
            return null;
        }
        for (RosterRepairAndAdvance question : questions) {
            Date current = question.getCurrentDate() == null ? new Date() : question.getCurrentDate();
            LocalDate currentDay = toLocalDate(current);
            LocalDate from = currentDay.minusDays(366);
            DutyShiftResponse roster = getDutyShiftsByAttFileBoId(java.util.Collections.singletonList(
                    question.getAttFileBoId()), toDate(from), current);
            int workDays = 0;
            if (question.getCompareDate() != null) {
                for (LocalDate day = toLocalDate(question.getCompareDate()); !day.isAfter(currentDay);
                     day = day.plusDays(1)) {
                    if (isWorkDay(roster, question.getAttFileBoId(), day)) {
                        workDays++;
                    }
                }
            }
            question.setWorkDays(workDays);
            question.setLatestDate(null);
            int counted = 0;
            for (LocalDate day = currentDay; !day.isBefore(from); day = day.minusDays(1)) {
                if (isWorkDay(roster, question.getAttFileBoId(), day)) {
                    counted++;
                }
                if (counted >= question.getNeedRepairDays()) {
                    question.setLatestDate(toDate(day));
                    break;
                }
            }
        }
        return questions;
    }

    private static boolean isWorkDay(DutyShiftResponse roster, Long attFileId, LocalDate day) {
        return roster.getCurrShiftHis(attFileId, toDate(day)).map(shift -> !shift.isOff()).orElse(false);
    }

    /** The roster row of each day of the file in the range (a fact row before a plan row). */
    private static Map<LocalDate, DynamicObject> rosterDays(Long boId, Date startDate, Date endDate) {
        Map<LocalDate, DynamicObject> days = new HashMap<>();
        LocalDate start = toLocalDate(startDate);
        LocalDate end = toLocalDate(endDate);
        QFilter filter = new QFilter("attfile", "=", boId)
                .and("rosterdate", ">=", toDate(start)).and("rosterdate", "<", toDate(end.plusDays(1)));
        for (DynamicObject row : EntityStore.load(ROSTER, new QFilter[]{filter}, "id", -1)) {
            LocalDate day = toLocalDate(row.getDate("rosterdate"));
            DynamicObject held = days.get(day);
            if (held == null || "0".equals(held.getString("rostertype")) && !"0".equals(row.getString("rostertype"))) {
                days.put(day, row);
            }
        }
        return days;
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
