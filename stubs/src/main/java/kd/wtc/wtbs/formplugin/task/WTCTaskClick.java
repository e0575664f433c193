/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.formplugin.task.WTCTaskClick, written from this project's
 * callers; not Kingdee's code. The base of the click classes a wtbs task form names (setClickClassName): the
 * task framework makes one by its class name with the job's form info, the main view and the view that
 * started the task (run), and the subclass's click decides what to show.
 */
package kd.wtc.wtbs.formplugin.task;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class WTCTaskClick {

    private JobFormInfo jobFormInfo;
    private IFormView mainView;
    private IFormView parentView;

    public abstract void click(ClickEventArgs args);

    /**
     * Makes the click class of that name with what it needs and runs its click.
     *
     * @return the click's event arguments (whether it cleared the task)
     */
    public static ClickEventArgs run(String className, JobFormInfo jobFormInfo, IFormView mainView,
                                     IFormView parentView) {
        WTCTaskClick click;
        try {
            click = (WTCTaskClick) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make the task click class " + className, e);
        }
        click.setJobFormInfo(jobFormInfo);
        click.setMainView(mainView);
        click.setParentView(parentView);
        ClickEventArgs args = new ClickEventArgs(click);
        click.click(args);
        return args;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public void setJobFormInfo(JobFormInfo jobFormInfo) {
        this.jobFormInfo = jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /**
     * The schedule task the job ran as: the one its dispatcher recorded on the job's form info, or, when none
     * was recorded, a task of the job's id that has not ended.
     */
    public TaskInfo queryTask() {
        if (jobFormInfo != null && jobFormInfo.getTaskInfo() != null) {
            return jobFormInfo.getTaskInfo();
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(jobFormInfo == null ? null : jobFormInfo.getJobInfo().getId());
        taskInfo.setTaskEnd(false);
        return taskInfo;
    }
}
