/*
 * Stand-in internals of the wtbs task framework (no Kingdee class of this name); not Kingdee's code. The
 * progress form of a task started from a form (WTCDistributeTaskHelper.showProgress), played synchronously: it
 * is shown as a modal child of the starting view carrying the close callback; when the task has ended the
 * click class named by the task form runs with the job's form info (the job's parameters "wtcTaskId" and
 * "category", and whether the task ended); the progress form then closes, which hands the starting view's
 * plug-in its close callback unless the click class cleared the task (then it closes without it).
 */
package kd.wtc.wtbs.business.task.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.formplugin.task.WTCTaskClick;

final class WTCTaskProgress {

    /** The form id of the progress form. */
    static final String FORM_ID = "wtbs_taskprogress";

    private WTCTaskProgress() {
    }

    /** Shows the progress form of a task form, a modal child of the view, with the close callback. */
    static FormShowParameter show(IFormView view, String caption, String type, CloseCallBack callBack,
                                  WTCTaskForm taskForm) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_ID);
        parameter.setCaption(caption == null ? taskForm.getCaption() : caption);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("taskType", type);
        parameter.setCustomParam("canStop", taskForm.isCanStop());
        parameter.setCustomParam("canBackground", taskForm.isCanBackground());
        parameter.setCustomParam("clickClassName", taskForm.getClickClassName());
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
        return parameter;
    }

    /**
     * Runs the click class, if one is named, on the job of the task.
     *
     * @return whether the click class cleared the task
     */
    static boolean click(IFormView view, FormShowParameter progress, String clickClassName, JobInfo jobInfo,
                         String category, long taskId) {
        if (clickClassName == null || clickClassName.trim().isEmpty()) {
            return false;
        }
        DynamicObject task = new WTCCalTaskRepository(category).loadTaskDynByTaskId(taskId, null);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(jobInfo.getId());
        taskInfo.setTaskEnd(task != null && WTCTaskStatus.from(task.getString("taskstatus")).isEnd());
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(progress.getCaption());
        jobFormInfo.setClickClassName(clickClassName.trim());
        jobFormInfo.setCloseCallBack(progress.getCloseCallBack());
        jobFormInfo.setParentPageId(view.getPageId());
        jobFormInfo.setTaskInfo(taskInfo);
        ClickEventArgs args = WTCTaskClick.run(clickClassName.trim(), jobFormInfo, view, view);
        return args.isClearTask();
    }

    /** Closes the progress form: the starting view's plug-in gets the close callback unless it is taken off. */
    static void close(IFormView view, FormShowParameter progress, boolean withCallBack) {
        CloseCallBack callBack = progress.getCloseCallBack();
        if (!withCallBack) {
            progress.setCloseCallBack(null);
        }
        IFormView progressView = view.getView(progress.getPageId());
        if (progressView != null) {
            progressView.close();
        } else if (withCallBack && callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), null));
        }
    }
}
