/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.model.PersonHasBillVo, written from this
 * project's callers; not Kingdee's code. A question "does this person have a bill in this range" (by id).
 */
package kd.wtc.wtbs.business.model;

import java.io.Serializable;
import java.util.Date;

public class PersonHasBillVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long attPersonId;
    private Date startDate;
    private Date endDate;

    public PersonHasBillVo() {
    }

    public PersonHasBillVo(Long id, Long attPersonId, Date startDate, Date endDate) {
        this.id = id;
        this.attPersonId = attPersonId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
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
