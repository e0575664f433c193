/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.tablecolumn.DateMobTableColumn, written
 * from this project's callers; not Kingdee's code. A date column of a mobile table, with its date format.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class DateMobTableColumn extends MobTableColumn {

    private final String dateFormat;

    public DateMobTableColumn(String fieldKey, String dateFormat) {
        super(fieldKey);
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }
}
