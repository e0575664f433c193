/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo, written from this
 * project's callers; not Kingdee's code. One valid leave time piece; offNonPlan tells it lies on a rest day
 * without a plan.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;

public class VaEntryValidTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDateTime;
    private Date endDateTime;
    private boolean offNonPlan;

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }
}
