/*
 * Handles the click on a card-match job form. Only once the queried task has ended does it clear
 * the task and open the task result form modally, using the task id the job form carries in its
 * wtcTaskId parameter.
 */
package kd.wtc.wtpm.formplugin.cardmatch.task;

import java.util.Map;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.wtc.wtbs.formplugin.task.WTCTaskClick;

/**
 * 取卡匹配-取卡匹配任务Click插件
 */
public class MatchTaskClick extends WTCTaskClick {
    private static final String WTC_TASK_ID = "wtcTaskId";

    @Override
    public void click(ClickEventArgs args) {
        TaskInfo taskInfo = queryTask();
        if (taskInfo.isTaskEnd()) {
            args.setClearTask(true);
            JobFormInfo jobFormInfo = getJobFormInfo();
            Map<String, Object> params = jobFormInfo.getParams();
            // The cast unboxes the parameter, so the job form must carry wtcTaskId as a Long.
            long taskId = (long)params.get(WTC_TASK_ID);

            // 显示取卡匹配任务结果
            MatchTaskHelper.showTaskResultForm(getMainView(), getParentView(), taskId, true);
        }
    }
}
