/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.evaluation.ShiftDetail, written from this
 * project's callers; not Kingdee's code. One time segment of a shift: start and end in seconds from the start
 * of the day they refer to (RefDateType code), the segment type (outWorkType), whether its start / end are
 * work-time points that must be punched, and the punch-point entry ids. Given a check date the absolute start
 * and end follow.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private int shiftStartDate;
    private int shiftEndDate;
    private String refStartDay;
    private String refEndDay;
    private String outWorkType;
    private boolean workTimeStart;
    private boolean workTimeEnd;
    private long startPunchCardPointEntryId;
    private long endPunchCardPointEntryId;
    private Long shiftPeriodId;
    private Integer workTime;
    private Date checkDate;

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(int shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(int shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public void setRefStartDay(String refStartDay) {
        this.refStartDay = refStartDay;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public void setRefEndDay(String refEndDay) {
        this.refEndDay = refEndDay;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public void setWorkTimeStart(boolean workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

    public void setWorkTimeEnd(boolean workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

    public long getStartPunchCardPointEntryId() {
        return startPunchCardPointEntryId;
    }

    public void setStartPunchCardPointEntryId(long startPunchCardPointEntryId) {
        this.startPunchCardPointEntryId = startPunchCardPointEntryId;
    }

    public long getEndPunchCardPointEntryId() {
        return endPunchCardPointEntryId;
    }

    public void setEndPunchCardPointEntryId(long endPunchCardPointEntryId) {
        this.endPunchCardPointEntryId = endPunchCardPointEntryId;
    }

    public Long getShiftPeriodId() {
        return shiftPeriodId;
    }

    public void setShiftPeriodId(Long shiftPeriodId) {
        this.shiftPeriodId = shiftPeriodId;
    }

    public Integer getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Integer workTime) {
        this.workTime = workTime;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    /** The start as a date-time on the check date, or null without a check date. */
    public Date getAbsoluteShiftStartDate() {
        return absolute(refStartDay, shiftStartDate);
    }

    /** The end as a date-time on the check date, or null without a check date. */
    public Date getAbsoluteShiftEndDate() {
        return absolute(refEndDay, shiftEndDate);
    }

    private Date absolute(String refDay, int seconds) {
        if (checkDate == null) {
            return null;
        }
        LocalDate day = checkDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                .plusDays(RefDateType.dayOffset(refDay));
        return Date.from(day.atStartOfDay().plusSeconds(seconds).atZone(ZoneId.systemDefault()).toInstant());
    }
}
