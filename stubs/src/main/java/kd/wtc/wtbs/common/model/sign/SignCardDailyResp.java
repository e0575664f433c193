/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.sign.SignCardDailyResp, written from this project's
 * callers; not Kingdee's code. How many punches a day asked for and how many were made.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;

public class SignCardDailyResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mustSignCount;
    private int actualSignCount;

    public int getMustSignCount() {
        return mustSignCount;
    }

    public void setMustSignCount(int mustSignCount) {
        this.mustSignCount = mustSignCount;
    }

    public int getActualSignCount() {
        return actualSignCount;
    }

    public void setActualSignCount(int actualSignCount) {
        this.actualSignCount = actualSignCount;
    }
}
