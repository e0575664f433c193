/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper, written from this
 * project's callers; not Kingdee's code. Shared steps of the mobile forms.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.wtc.wtbs.business.bill.BillUnifyService;

public class MobileCommonServiceHelper {

    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The attendance person of the signed-in user (see BillUnifyService.getUserId). */
    public Long getUserId() {
        return BillUnifyService.getUserId();
    }

    /**
     * Before a mobile form opens. The platform's mobile checks (client, sign-in) have nothing to check in the
     * stand-in, so the form opens as asked.
     */
    public void preOpenForm(PreOpenFormEventArgs args) {
        // nothing to check: the form opens as asked
    }

    /** The custom parameters of the mobile org-selection page: the filters it is to apply. */
    public Map<String, Object> generateMobOrgSelectParam(String otherFilters) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("otherFilters", otherFilters);
        return params;
    }
}
