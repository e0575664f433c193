/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance, written from
 * this project's callers; not Kingdee's code. A work-day count question about one file: from the current date
 * back, how many work days (needRepairDays) are asked; EvaluationServiceHelper.getWorkDays answers with the
 * work days between the compare date and the current date and the latest date (latestDate) that still
 * leaves the asked number of work days up to the current date.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class RosterRepairAndAdvance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long attFileBoId;
    private final Date currentDate;
    private final Date compareDate;
    private int needRepairDays;
    private int workDays;
    private Date latestDate;

    public RosterRepairAndAdvance(Long attFileBoId, Date currentDate, Date compareDate) {
        this.attFileBoId = attFileBoId;
        this.currentDate = currentDate;
        this.compareDate = compareDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public Date getCompareDate() {
        return compareDate;
    }

    public int getNeedRepairDays() {
        return needRepairDays;
    }

    public void setNeedRepairDays(int needRepairDays) {
        this.needRepairDays = needRepairDays;
    }

    public int getWorkDays() {
        return workDays;
    }

    public void setWorkDays(int workDays) {
        this.workDays = workDays;
    }

    public Date getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }
}
