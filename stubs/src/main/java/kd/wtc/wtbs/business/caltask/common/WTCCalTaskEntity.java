/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity, written from this
 * project's callers; not Kingdee's code. A main task as loaded from its task entity (see WTCTaskServiceHelper).
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCCalTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String category;
    private String version;
    private String source;
    private WTCTaskStatus taskStatus = WTCTaskStatus.WAITING;
    private Date startDate;
    private Date endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public WTCTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(WTCTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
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
}
