/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam, written from this
 * project's callers; not Kingdee's code. Which persons' attendance periods over which range are asked.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class PerAttPeriodQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Long> attPersonIdSet;
    private Date startDate;
    private Date endDate;

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
