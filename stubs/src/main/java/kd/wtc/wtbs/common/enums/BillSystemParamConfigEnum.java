/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum, written from this
 * project's callers; not Kingdee's code. The bill kinds that have a date-range system parameter; the key names the
 * parameter's fields (key + "range", key + "unit").
 */
package kd.wtc.wtbs.common.enums;

public enum BillSystemParamConfigEnum {

    /** Supplementary-sign bills. */
    SUPPLE("supple");

    private final String key;

    BillSystemParamConfigEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
