/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn, written from
 * this project's callers; not Kingdee's code. A column of a mobile table.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class MobTableColumn {

    private final String fieldKey;

    public MobTableColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
