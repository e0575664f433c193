/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper, written from this
 * project's callers; not Kingdee's code. Messages shared by the bill forms.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    private BillUnifyKDStringHelper() {
    }

    /** The message for a change of a bill that is not the newest one of its change chain. */
    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("当前{0}不是最新单据，不允许再次变更。", "BillUnifyKDStringHelper_0",
                "wtc-wtbs-business", billName);
    }
}
