/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.mobile.BillContainerService, written from this
 * project's callers; not Kingdee's code. Opens the mobile bill pages (detail, change, success) from a view.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class BillContainerService {

    /** The mobile page shown after a bill was submitted. */
    public static final String SUCCESS_PAGE = "wtbs_mobilesuccesspage";

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Opens the change page of a bill with the given parameters (e.g. the bill's "id"). */
    public void openChangePage(IFormView view, String formId, Map<String, Object> params) {
        view.showForm(parameter(formId, params));
    }

    /** Opens the detail page of a saved bill (custom parameter "pkId"). */
    public void openDetailPageOfSave(IFormView view, String formId, long pkId, Map<String, Object> params) {
        FormShowParameter parameter = parameter(formId, params);
        parameter.setCustomParam("pkId", String.valueOf(pkId));
        view.showForm(parameter);
    }

    /** Opens the success page for a submitted bill (custom parameters applyName, billFormId, pkId). */
    public void openSuccessPage(IFormView view, String applyName, String formId, Long pkId) {
        FormShowParameter parameter = parameter(SUCCESS_PAGE, null);
        parameter.setCaption(applyName);
        parameter.setCustomParam("applyName", applyName);
        parameter.setCustomParam("billFormId", formId);
        parameter.setCustomParam("pkId", String.valueOf(pkId));
        view.showForm(parameter);
    }

    private static FormShowParameter parameter(String formId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                parameter.setCustomParam(param.getKey(), param.getValue());
            }
        }
        return parameter;
    }
}
