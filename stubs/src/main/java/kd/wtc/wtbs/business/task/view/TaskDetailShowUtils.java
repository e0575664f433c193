/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.view.TaskDetailShowUtils, written from this
 * project's callers; not Kingdee's code. Opens the detail form of a task (modal), handing it the task id
 * ("taskid", "task") and category ("taskCategory").
 */
package kd.wtc.wtbs.business.task.view;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class TaskDetailShowUtils {

    private TaskDetailShowUtils() {
    }

    /** The caption of a task's detail form, after the number of what the task ran for. */
    public static String genCaption(String number) {
        return ResManager.loadKDString("任务详情-", "TaskDetailShowUtils_0", "wtc-wtbs-business")
                + (number == null ? "" : number);
    }

    public static void showTaskDetail(IFormView view, String formId, long taskId, String taskCategory,
                                      String caption) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("task", taskId);
        parameter.setCustomParam("taskCategory", taskCategory);
        view.showForm(parameter);
    }
}
