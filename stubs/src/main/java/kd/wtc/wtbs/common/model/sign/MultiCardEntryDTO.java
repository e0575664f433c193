/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO, written from this project's
 * callers; not Kingdee's code. A must-sign point and its effective punch, as the trial card matching answers it.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.util.Date;

public class MultiCardEntryDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attPersonId;
    private Date matchDate;
    private Date mustPoint;
    private Date mustPointUtc;
    private Date effectivePoint;
    private long pointDescId;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(Date matchDate) {
        this.matchDate = matchDate;
    }

    public Date getMustPoint() {
        return mustPoint;
    }

    public void setMustPoint(Date mustPoint) {
        this.mustPoint = mustPoint;
    }

    public Date getMustPointUtc() {
        return mustPointUtc;
    }

    public void setMustPointUtc(Date mustPointUtc) {
        this.mustPointUtc = mustPointUtc;
    }

    public Date getEffectivePoint() {
        return effectivePoint;
    }

    public void setEffectivePoint(Date effectivePoint) {
        this.effectivePoint = effectivePoint;
    }

    public long getPointDescId() {
        return pointDescId;
    }

    public void setPointDescId(long pointDescId) {
        this.pointDescId = pointDescId;
    }
}
