/*
 * Handles a click on a supplementary-sign task notice. It acts only once the queried task has
 * ended: it then clears the task and opens the task result form, passing the task id and category
 * taken from the job form's parameters.
 */
package kd.wtc.wtpm.formplugin.suppleapply.task;

import java.util.Map;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.wtc.wtbs.formplugin.task.WTCTaskClick;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignTaskHelper;

/**
 * 补签申请-补签任务Click插件
 */
public class BillApplyTaskClick extends WTCTaskClick {
    private static final String WTC_TASK_ID = "wtcTaskId";

    @Override
    public void click(ClickEventArgs args) {
        TaskInfo taskInfo = queryTask();
        if (taskInfo.isTaskEnd()) {
            args.setClearTask(true);
            // 补签任务弹出与日志相似的任务查看弹窗
            JobFormInfo jobFormInfo = getJobFormInfo();
            Map<String, Object> params = jobFormInfo.getParams();
            // The cast unboxes to long, so a job whose params lack this key throws a
            // NullPointerException here.
            long taskId = (long)params.get(WTC_TASK_ID);
            String taskCategory = (String)params.get("category");

            // 显示补签任务结果
            SupSignTaskHelper.showTaskResultForm(getMainView(), getParentView(),
                taskId, taskCategory);
        }
    }
}
