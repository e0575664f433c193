/*
 * Stand-in for the Cosmic platform class kd.bos.schedule.form.JobFormInfo, written from this project's
 * callers; not Kingdee's code. A background job shown with a progress form: the job, its caption, the
 * call-back when the progress form closes, the click class run when the job is clicked, and the schedule
 * task the job ran as (set by whoever dispatched it).
 */
package kd.bos.schedule.form;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;

public class JobFormInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final JobInfo jobInfo;
    private String caption;
    private String clickClassName;
    private CloseCallBack closeCallBack;
    private String parentPageId;
    private TaskInfo taskInfo;

    public JobFormInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    /** The job's parameters. */
    public Map<String, Object> getParams() {
        return jobInfo.getParams();
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** The schedule task the job ran as, or null while it has not been dispatched. */
    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }
}
