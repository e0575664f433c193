/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.license.CertService, written from this project's
 * callers; not Kingdee's code. Only shows the licence message it is handed; it checks, grants or skips nothing.
 */
package kd.wtc.wtbs.business.license;

import java.util.Map;

import kd.bos.form.IFormView;

public class CertService {

    private CertService() {
    }

    /** Puts the map's message ("msg") on the view as a tip notification. */
    public static void showWarnInfoByCertMsg(Map<String, Object> certMsg, IFormView view) {
        String msg = message(certMsg);
        if (msg != null && view != null) {
            view.showTipNotification(msg);
        }
    }

    /** Puts the map's message ("msg") on the view as an error notification. */
    public static void showErrorInfoByCertMsg(Map<String, Object> certMsg, IFormView view) {
        String msg = message(certMsg);
        if (msg != null && view != null) {
            view.showErrorNotification(msg);
        }
    }

    private static String message(Map<String, Object> certMsg) {
        if (certMsg == null) {
            return null;
        }
        Object msg = certMsg.get("msg");
        return msg == null ? null : msg.toString();
    }
}
