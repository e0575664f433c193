/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.WTCBillChangeEnum, written from this project's
 * callers; not Kingdee's code. The bills whose change (变更) bills the bill services handle.
 */
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {

    /** Supplementary-sign bills. */
    SUP("sup");

    private final String code;

    WTCBillChangeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
