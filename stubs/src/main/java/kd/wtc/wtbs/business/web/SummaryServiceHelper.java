/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.SummaryServiceHelper, written from this
 * project's callers; not Kingdee's code. Records a new-form summary ("added: <name>") in the view's page cache
 * under "summary".
 */
package kd.wtc.wtbs.business.web;

import kd.bos.form.IFormView;

public class SummaryServiceHelper {

    private SummaryServiceHelper() {
    }

    public static void showAddSummary(IFormView view, String summaryName) {
        if (view != null && view.getPageCache() != null) {
            view.getPageCache().put("summary", summaryName);
        }
    }
}
