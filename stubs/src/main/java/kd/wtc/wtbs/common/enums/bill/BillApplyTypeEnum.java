/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum, written from this project's
 * callers; not Kingdee's code. Who a bill is applied for ("applytyperadio": 0 = oneself, 1 = someone else).
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {

    SELF("0"),
    OTHER("1");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
