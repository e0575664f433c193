/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest, written from
 * this project's callers; not Kingdee's code. The request to run one sub-task: which task, which sub-task and
 * the attendance files of its shard.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCTaskDispatchRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long taskId;
    private long subTaskId;
    private String category;
    private int shardIndex;
    private List<WTCTaskCalShardingDetail> shardingDetails = new ArrayList<>();

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getShardIndex() {
        return shardIndex;
    }

    public void setShardIndex(int shardIndex) {
        this.shardIndex = shardIndex;
    }

    public List<WTCTaskCalShardingDetail> getShardingDetails() {
        return shardingDetails;
    }

    public void setShardingDetails(List<WTCTaskCalShardingDetail> shardingDetails) {
        this.shardingDetails = shardingDetails == null ? new ArrayList<>() : shardingDetails;
    }
}
