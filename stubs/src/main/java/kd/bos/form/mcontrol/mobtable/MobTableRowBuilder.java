/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.MobTableRowBuilder, written from this
 * project's callers; not Kingdee's code. Makes an empty row with a cell per column.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTableRowBuilder {

    private MobTableRowBuilder() {
    }

    public static MobTableRowData buildTemplateRowData(int index, List<MobTableColumn> columns) {
        MobTableRowData row = new MobTableRowData(index);
        for (MobTableColumn column : columns) {
            row.setValue(column.getFieldKey(), null);
        }
        return row;
    }
}
