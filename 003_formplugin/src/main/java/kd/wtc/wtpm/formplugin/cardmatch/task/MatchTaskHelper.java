/*
 * Opens the card-match task detail form for one task, either as a modal dialog or as a new tab of
 * the main page, and passes the task id to it as the custom parameter task.
 */
package kd.wtc.wtpm.formplugin.cardmatch.task;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 取卡匹配-任务结果辅助类
 */
public class MatchTaskHelper {

    /**
     * Only static methods; no instance is ever made.
     */
    private MatchTaskHelper() {
    }

    /**
     * @Description 打开取卡匹配任务结果（任务详情）
     */
    public static void showTaskResultForm(IFormView view, IFormView parentView, long taskId, boolean isModal) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtpm_matchtaskdetail");
        if (isModal) {
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        } else {
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        formShowParameter.setCustomParam("task", taskId);
        view.showForm(formShowParameter);
    }
}
