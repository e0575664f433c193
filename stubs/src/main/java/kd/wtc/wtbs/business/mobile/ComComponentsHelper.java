/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.mobile.ComComponentsHelper, written from this
 * project's callers; not Kingdee's code. Opens the mobile type-selection page: a list of items to choose one
 * of; the choice comes back to the close callback.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class ComComponentsHelper {

    /** The mobile type-selection page. */
    public static final String TYPE_PAGE = "wtbs_mobiletypesel";

    private static final ComComponentsHelper INSTANCE = new ComComponentsHelper();

    public static ComComponentsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the type page with the caption, the style event (custom parameter "event") and the items (custom
     * parameter "items"); the closing choice goes to the callback.
     */
    public void openTypePage(IFormView view, String caption, Object styleEvent, List<Map<String, String>> items,
                             CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(TYPE_PAGE);
        parameter.setCaption(caption);
        parameter.setCustomParam("event", styleEvent == null ? null : String.valueOf(styleEvent));
        parameter.setCustomParam("items", items == null ? new ArrayList<Map<String, String>>() : items);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
