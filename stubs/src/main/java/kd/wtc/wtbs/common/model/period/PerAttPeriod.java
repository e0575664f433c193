/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.period.PerAttPeriod, written from this project's
 * callers; not Kingdee's code. One attendance period of a person (its begin and end dates).
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;

public class PerAttPeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long attPersonId;
    private Long attFileBoId;
    private Date perAttBeginDate;
    private Date perAttEndDate;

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

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }
}
