/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil, written from this
 * project's callers; not Kingdee's code. Reads the attendance-result (wtte) system parameter "bill types blocked
 * in a frozen period" from the store: one "wtte_frozenbilltype" row per blocked bill type, its "billtype" the bill
 * type id (BillTypeEnum.getFrozenBillTypeId).
 */
package kd.wtc.wtbs.common.util;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class WTTESystemParamQueryUtil {

    /** The entity listing the bill types blocked in a frozen period. */
    public static final String ENTITY = "wtte_frozenbilltype";

    private WTTESystemParamQueryUtil() {
    }

    /** Whether bills of the bill type are blocked in a frozen period. */
    public static boolean getBillTypeSystemParam(Long billTypeId) {
        if (billTypeId == null) {
            return false;
        }
        return EntityStore.count(ENTITY, new QFilter[]{new QFilter("billtype", "=", billTypeId)}) > 0;
    }
}
