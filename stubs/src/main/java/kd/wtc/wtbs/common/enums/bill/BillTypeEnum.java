/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.bill.BillTypeEnum, written from this project's
 * callers; not Kingdee's code. The attendance bill types: a bill's name for messages and the bill-type id the
 * frozen-period system parameter lists (WTTESystemParamQueryUtil).
 */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.predata.wtbd.PreDataBillType;

public enum BillTypeEnum {

    /** The supplementary-sign bill (补签单). */
    SUPPLEMENTBILL("补签单", "BillTypeEnum_0", PreDataBillType.PD_SUPPLY_SIGN_ID);

    private final String billName;
    private final String resourceId;
    private final Long frozenBillTypeId;

    BillTypeEnum(String billName, String resourceId, Long frozenBillTypeId) {
        this.billName = billName;
        this.resourceId = resourceId;
        this.frozenBillTypeId = frozenBillTypeId;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, resourceId, "wtc-wtbs-common");
    }

    public Long getFrozenBillTypeId() {
        return frozenBillTypeId;
    }
}
