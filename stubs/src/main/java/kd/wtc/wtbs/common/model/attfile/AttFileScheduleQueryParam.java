/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam, written from
 * this project's callers; not Kingdee's code. Which files' schedules to read (AttFileScheduleServiceImpl).
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class AttFileScheduleQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Long> fileBoIdSet;
    private Long boId;
    private Date startDate;
    private Date endDate;
    private Boolean load;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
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

    public Boolean getLoad() {
        return load;
    }

    public void setLoad(Boolean load) {
        this.load = load;
    }
}
