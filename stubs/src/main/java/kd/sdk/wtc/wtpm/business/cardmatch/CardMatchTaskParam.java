/*
 * Stand-in for the wtbs product SDK class kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam, written from this
 * project's callers; not Kingdee's code. What a custom card-match task asks: attendance organisation (0 = none),
 * date range, attendance files, description, creator (0 = none) and task type (source).
 */
package kd.sdk.wtc.wtpm.business.cardmatch;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class CardMatchTaskParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private long attOrgId;
    private Date startDate;
    private Date endDate;
    private Set<Long> attFileBoIds;
    private String taskDesc;
    private long creatorId;
    private String taskType;

    public long getAttOrgId() {
        return attOrgId;
    }

    public void setAttOrgId(Long attOrgId) {
        this.attOrgId = attOrgId == null ? 0L : attOrgId;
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

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public String toString() {
        return "CardMatchTaskParam{attOrgId=" + attOrgId + ", startDate=" + startDate + ", endDate=" + endDate
                + ", attFileBoIds=" + attFileBoIds + ", taskDesc=" + taskDesc + ", creatorId=" + creatorId
                + ", taskType=" + taskType + "}";
    }
}
