/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper, written from this
 * project's callers; not Kingdee's code. Saves and shards a task, gives the job that runs it (the main-task
 * executor, run at once by ScheduleServiceHelper.dispatch) and runs a task started from a form
 * (showProgress) the way the host's progress form does, synchronously.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCMainTaskExecutor;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCDistributeTaskHelper {

    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskHelper.class);

    private WTCDistributeTaskHelper() {
    }

    /**
     * Saves the request's main task (status WAITING), shards its details into sub-tasks and task details (see
     * WTCCalTaskRepository), then slims the request (its details now live in the store) and returns one
     * dispatch request per sub-task.
     */
    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        WTCCalTaskRepository repository = new WTCCalTaskRepository(request.getCategory());
        repository.saveTask(request);
        List<WTCTaskDispatchRequest> dispatchRequests = repository.saveSubTasks(request);
        request.setDetail(new ArrayList<>());
        LOG.info("WTCDistributeTaskHelper: task {} of category {} sharded into {} sub-tasks", request.getTaskId(),
                request.getCategory(), dispatchRequests.size());
        return dispatchRequests;
    }

    /** The job whose task (the main-task executor) runs the whole task: boot, each sub-task, end. */
    public static JobInfo getMainTaskExecutorJobInfo(WTCTaskRequestStd request,
                                                     List<WTCTaskDispatchRequest> subTaskDispatchRequests) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(String.valueOf(request.getTaskId()));
        jobInfo.setName(request.getCategory() + " " + request.getVersion());
        jobInfo.setTaskClassname(WTCMainTaskExecutor.class.getName());
        Map<String, Object> params = new HashMap<>(8);
        params.put(WTCMainTaskExecutor.TASK_ID, request.getTaskId());
        params.put(WTCMainTaskExecutor.CATEGORY, request.getCategory());
        params.put(WTCMainTaskExecutor.REQUEST, request);
        params.put(WTCMainTaskExecutor.DISPATCH_REQUESTS,
                subTaskDispatchRequests == null ? new ArrayList<>() : new ArrayList<>(subTaskDispatchRequests));
        jobInfo.setParams(params);
        return jobInfo;
    }

    /** Saves the main task of a job made by getMainTaskExecutorJobInfo, unless it is saved already. */
    public static void saveTask(Map<String, Object> jobParams) {
        WTCTaskRequestStd request = (WTCTaskRequestStd) jobParams.get(WTCMainTaskExecutor.REQUEST);
        if (request == null) {
            throw new IllegalArgumentException("not the parameters of a main-task job: " + jobParams.keySet());
        }
        new WTCCalTaskRepository(request.getCategory()).saveTask(request);
        jobParams.put(WTCMainTaskExecutor.TASK_ID, request.getTaskId());
    }

    /**
     * Runs a task started from a form, as the host's progress form does: the processor bound to the form's type
     * builds the task (genTaskForm); on an error message the page cache of the view gets "errMsg" and the
     * progress form closes at once (the close callback). Otherwise the view's page cache gets "taskId", the
     * task runs to its end, the click class, if named, is run with the ended task, and the progress form closes:
     * with the close callback when there is no click class or it did not clear the task, without it otherwise.
     */
    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String type,
                                    WTCTaskForm taskForm) {
        String formType = taskForm.getType() == null ? type : taskForm.getType();
        CloseCallBack callBack = closeCallBack == null ? taskForm.getCloseCallBack() : closeCallBack;
        TaskFormProcessorService processor = WTCTaskSettings.newInstance(WTCTaskSettings.processorClass(formType),
                TaskFormProcessorService.class);
        if (processor == null) {
            throw new IllegalStateException("no task form processor bound to type " + formType + " ("
                    + WTCTaskSettings.RESOURCE + ")");
        }
        view.getPageCache().remove("errMsg");
        view.getPageCache().remove("warnMsg");
        view.getPageCache().remove("taskId");
        LOG.info("WTCDistributeTaskHelper.showProgress: {} ({})", caption, formType);
        FormShowParameter progress = WTCTaskProgress.show(view, caption, formType, callBack, taskForm);

        processor.beforeGenTaskForm(taskForm);
        WTCTaskForm built = processor.genTaskForm(taskForm);
        WTCTaskForm form = built == null ? taskForm : built;
        if (form.getErrMsg() != null && !form.getErrMsg().isEmpty()) {
            view.getPageCache().put("errMsg", form.getErrMsg());
            WTCTaskProgress.close(view, progress, true);
            return;
        }
        WTCTaskRequestStd request = (WTCTaskRequestStd) form.getTaskRequest();
        if (request == null) {
            LOG.warn("WTCDistributeTaskHelper.showProgress: the processor of {} made no task", formType);
            WTCTaskProgress.close(view, progress, true);
            return;
        }
        view.getPageCache().put("taskId", String.valueOf(request.getTaskId()));
        processor.afterGenTaskForm(form);
        processor.afterGenTaskForm(form, view);

        JobInfo jobInfo = getMainTaskExecutorJobInfo(request, form.getSubTaskDispatchRequestList());
        saveTask(jobInfo.getParams());
        ScheduleServiceHelper.dispatch(jobInfo);

        boolean cleared = WTCTaskProgress.click(view, progress, form.getClickClassName(), jobInfo,
                request.getCategory(), request.getTaskId());
        WTCTaskProgress.close(view, progress, !cleared);
    }
}
