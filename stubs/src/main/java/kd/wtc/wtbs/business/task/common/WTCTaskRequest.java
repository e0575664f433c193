/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCTaskRequest, written from this
 * project's callers; not Kingdee's code. A request for a task: its id and its category (the entity number
 * prefix its task, sub-task and detail entities are named after, e.g. "wtpm_match").
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;

public class WTCTaskRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long taskId;
    private String category;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
