/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity, written from
 * this project's callers; not Kingdee's code. What a sub-task reports about itself (WTCTaskServiceHelper
 * .updateTaskSub): its status, times and counts; a value left null is not written.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

public class WTCCalSubTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private Long taskId;
    private WTCSubTaskStatus subTaskStatus;
    private Date startDate;
    private Date endDate;
    private Date refreshTime;
    private Integer totalAttFile;
    private Integer runAttFile;
    private Integer succeedAttFile;
    private Integer failedAttFile;
    private Integer notRunAttFile;
    private Integer totalAttPerson;
    private Integer runAttPerson;
    private Integer succeedAttPerson;
    private Integer failedAttPerson;
    private Integer notRunAttPerson;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public WTCSubTaskStatus getSubTaskStatus() {
        return subTaskStatus;
    }

    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) {
        this.subTaskStatus = subTaskStatus;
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

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public Integer getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(Integer totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public Integer getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(Integer runAttFile) {
        this.runAttFile = runAttFile;
    }

    public Integer getSucceedAttFile() {
        return succeedAttFile;
    }

    public void setSucceedAttFile(Integer succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public Integer getFailedAttFile() {
        return failedAttFile;
    }

    public void setFailedAttFile(Integer failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public Integer getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(Integer notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    public Integer getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(Integer totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public Integer getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(Integer runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public Integer getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public void setSucceedAttPerson(Integer succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public Integer getFailedAttPerson() {
        return failedAttPerson;
    }

    public void setFailedAttPerson(Integer failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public Integer getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(Integer notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }
}
