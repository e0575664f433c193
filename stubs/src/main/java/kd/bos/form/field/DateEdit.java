/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.DateEdit, written from this project's callers; not
 * Kingdee's code. A date field; keeps the latest date the user may pick.
 */
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {

    private Date maxDate;

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
