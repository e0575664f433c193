/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.bill.ExRecordQuery, written from this project's callers;
 * not Kingdee's code. Asks for the attendance exception records of a person on a date.
 */
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;
import java.util.Date;

public class ExRecordQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attPersonId;
    private Date recordDate;

    public ExRecordQuery() {
    }

    public ExRecordQuery(Long attPersonId, Date recordDate) {
        this.attPersonId = attPersonId;
        this.recordDate = recordDate;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }
}
