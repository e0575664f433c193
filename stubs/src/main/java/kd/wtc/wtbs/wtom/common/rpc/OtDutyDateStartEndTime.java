/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime, written from this
 * project's callers; not Kingdee's code. The earliest start and latest end of a person's overtime bills on a duty
 * date.
 */
package kd.wtc.wtbs.wtom.common.rpc;

import java.io.Serializable;
import java.util.Date;

public class OtDutyDateStartEndTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startTime;
    private Date endTime;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
