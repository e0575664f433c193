/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.evaluation.DutyShift, written from this
 * project's callers; not Kingdee's code. One roster day of an attendance file: the date, the roster type
 * ("0" plan, "1" fact), the shift (version id) and the date type.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class DutyShift implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoId;
    private Date rosterDate;
    private String rosterType;
    private Long shiftId;
    private DateTypeModel dateTypeModel;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public DateTypeModel getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateTypeModel dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }
}
