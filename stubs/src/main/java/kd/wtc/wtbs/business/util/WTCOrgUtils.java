/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.util.WTCOrgUtils, written from this project's
 * callers; not Kingdee's code. The org a list view has selected by default.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public class WTCOrgUtils {

    private WTCOrgUtils() {
    }

    /**
     * The default org of the list: the list's custom parameter of that name (an org id) when set, else the
     * org of the request context.
     */
    public static long getDefaultSelectOrgIds(ListView listView, String orgKey) {
        if (listView != null && listView.getFormShowParameter() != null) {
            Object org = listView.getFormShowParameter().getCustomParam(orgKey);
            if (org instanceof Number) {
                return ((Number) org).longValue();
            }
            if (org instanceof String && ((String) org).matches("\\d+")) {
                return Long.parseLong((String) org);
            }
        }
        return RequestContext.get().getOrgId();
    }
}
