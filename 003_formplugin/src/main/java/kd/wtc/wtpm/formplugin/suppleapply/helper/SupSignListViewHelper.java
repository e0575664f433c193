/*
 * Opens the batch supplementary-sign form "wtpm_supsignbatch" in a new tab. The first overload
 * opens it in add-new state with no bill; the second opens an existing bill for editing. Both
 * build the tab parameters through SupSignCommonViewHelper.showFrom and register a close callback.
 * The callback id "bill_list_closeactionid" lets the calling plugin react when the form closes.
 */
package kd.wtc.wtpm.formplugin.suppleapply.helper;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

/**补签批量操作-列表视图
 */
public class SupSignListViewHelper {

    private SupSignListViewHelper() {
    }

    /** 以新增状态打开补签批量操作页面
     * @param view IFormView
     * @param plugin IFormPlugin
     */
    public static void openSignForm(IFormView view, IFormPlugin plugin) {

        String formId = "wtpm_supsignbatch";
        // The caption is taken from the form's cached metadata in the current locale rather than
        // passed in by the caller.
        String caption = FormMetadataCache.getFormConfig(formId).getCaption().getLocaleValue();
        FormShowParameter showParameter = SupSignCommonViewHelper.showFrom(formId, caption, 0L);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "bill_list_closeactionid"));
        showParameter.setStatus(OperationStatus.ADDNEW);
        view.showForm(showParameter);
    }

    /** 以编辑状态打开指定单据的补签批量操作页面
     * @param billId Long
     * @param view IFormView
     * @param plugin IFormPlugin
     */
    public static void openSignForm(long billId, IFormView view, IFormPlugin plugin) {

        String formId = "wtpm_supsignbatch";
        String caption = FormMetadataCache.getFormConfig(formId).getCaption().getLocaleValue();
        FormShowParameter showParameter = SupSignCommonViewHelper.showFrom(formId, caption,
                billId);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "bill_list_closeactionid"));
        // The page id is the caller's page id followed by the bill id as text. Each bill therefore
        // gets its own page id, so different bills open as separate pages.
        showParameter.setPageId(view.getPageId() + billId);
        showParameter.setStatus(OperationStatus.EDIT);
        view.showForm(showParameter);
    }
}
