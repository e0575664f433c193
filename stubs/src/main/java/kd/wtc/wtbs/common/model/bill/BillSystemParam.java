/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.BillSystemParam, written from this project's
 * callers; not Kingdee's code. The bill system parameters (see SystemParamQueryUtil).
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

public class BillSystemParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean accessTag;
    private String checkSubmitType;
    private String supCountCalType;
    private String systemdes;
    private boolean frozenAddSignCard;

    public boolean isAccessTag() {
        return accessTag;
    }

    public void setAccessTag(boolean accessTag) {
        this.accessTag = accessTag;
    }

    public String getCheckSubmitType() {
        return checkSubmitType;
    }

    public void setCheckSubmitType(String checkSubmitType) {
        this.checkSubmitType = checkSubmitType;
    }

    public String getSupCountCalType() {
        return supCountCalType;
    }

    public void setSupCountCalType(String supCountCalType) {
        this.supCountCalType = supCountCalType;
    }

    public String getSystemdes() {
        return systemdes;
    }

    public void setSystemdes(String systemdes) {
        this.systemdes = systemdes;
    }

    public boolean isFrozenAddSignCard() {
        return frozenAddSignCard;
    }

    public void setFrozenAddSignCard(boolean frozenAddSignCard) {
        this.frozenAddSignCard = frozenAddSignCard;
    }
}
