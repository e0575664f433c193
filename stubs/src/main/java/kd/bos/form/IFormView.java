/*
 * Stand-in for the Cosmic platform interface kd.bos.form.IFormView, written from this project's callers; not
 * Kingdee's code. A form page as its plug-ins see it: show parameter, data model, page cache, controls,
 * messages and the forms it shows. The implementations are kd.bos.mvc.form.FormView and its bill and list
 * variants, driven by kd.bos.form.FormHost.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    /** The entity the form's data model is over. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control the form's layout declares for the key, or null. */
    <T extends Control> T getControl(String key);

    IFormView getParentView();

    /** A view shown in this session, by page id. */
    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    /** Runs an operation of the form as if its button were pressed. */
    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object returnData);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void showTipNotification(String message);

    void showTipNotification(String message, int delay);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView();

    void updateView(String key);

    void sendFormAction(IFormView view);
}
