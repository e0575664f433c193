/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.sign.EffectiveCardVo, written from this project's
 * callers; not Kingdee's code. One effective card of a file, as the sign-card service answers it.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.util.Date;

public class EffectiveCardVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date shiftDate;
    private Date effectiveCardDate;
    private int effectiveCardType;
    private Date mustpoint;
    private String mustPointDesc;
    private Long pointDescId;
    private Long sourceId;
    private String attCard;

    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    public Date getEffectiveCardDate() {
        return effectiveCardDate;
    }

    public void setEffectiveCardDate(Date effectiveCardDate) {
        this.effectiveCardDate = effectiveCardDate;
    }

    public int getEffectiveCardType() {
        return effectiveCardType;
    }

    public void setEffectiveCardType(int effectiveCardType) {
        this.effectiveCardType = effectiveCardType;
    }

    public Date getMustpoint() {
        return mustpoint;
    }

    public void setMustpoint(Date mustpoint) {
        this.mustpoint = mustpoint;
    }

    public String getMustPointDesc() {
        return mustPointDesc;
    }

    public void setMustPointDesc(String mustPointDesc) {
        this.mustPointDesc = mustPointDesc;
    }

    public Long getPointDescId() {
        return pointDescId;
    }

    public void setPointDescId(Long pointDescId) {
        this.pointDescId = pointDescId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getAttCard() {
        return attCard;
    }

    public void setAttCard(String attCard) {
        this.attCard = attCard;
    }
}
