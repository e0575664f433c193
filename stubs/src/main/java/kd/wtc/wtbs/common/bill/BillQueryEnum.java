/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.bill.BillQueryEnum, written from this project's callers;
 * not Kingdee's code. The bill kinds the unified bill query serves.
 */
package kd.wtc.wtbs.common.bill;

public enum BillQueryEnum {

    /** Supplementary-sign bills. */
    AD("AD");

    private final String code;

    BillQueryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
