/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.executor.WTCTaskParam, written from this
 * project's callers; not Kingdee's code. What a sub-task's consumer is handed: the main task id, its own
 * (sub-task) id, the category and source, the task parameters (the request's parameters plus "startDate" and
 * "endDate" as "yyyy-MM-dd HH:mm:ss") and the attendance files of its shard (WTCTaskCalShardingDetail).
 */
package kd.wtc.wtbs.business.task.executor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WTCTaskParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mainTaskId;
    private long taskId;
    private String taskCategory;
    private String taskSource;
    private Map<String, Object> params = new HashMap<>();
    private List<Object> taskShardingDetails = new ArrayList<>();

    /** The main task's id. */
    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    /** This sub-task's id. */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public String getTaskSource() {
        return taskSource;
    }

    public void setTaskSource(String taskSource) {
        this.taskSource = taskSource;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails == null ? new ArrayList<>() : taskShardingDetails;
    }
}
