/*
 * Carries a task's basic data: the main and sub task ids, the start and end dates, and the sets of
 * attendance person ids and file ids. It implements Serializable, so it can be passed in
 * serialized form if the Set implementations supplied are serializable too.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Description:任务基础信息
 */
public class TaskVo implements Serializable {
    /**
     * A fixed value lets serialized instances be read back after compatible class changes;
     * changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主任务id
     */
    private Long taskId;

    /**
     * 子任务id
     */
    private Long subTaskId;

    /**
     * 任务开始日期
     */
    private Date startDate;

    /**
     * 任务结束日期
     */
    private Date endDate;

    /**
     * 考勤人员ids
     */
    private Set<Long> attPersonIds;

    /**
     * 考勤档案ids
     */
    private Set<Long> attFileIds;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Set<Long> getAttPersonIds() {
        return attPersonIds;
    }

    /**
     * The set is kept by reference, so changes the caller makes later still show through this
     * object.
     */
    public void setAttPersonIds(Set<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    public Set<Long> getAttFileIds() {
        return attFileIds;
    }

    public void setAttFileIds(Set<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }
}
