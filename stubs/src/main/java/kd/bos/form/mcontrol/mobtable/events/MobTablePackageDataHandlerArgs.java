/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs,
 * written from this project's callers; not Kingdee's code. What a data handler is asked for rows with.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTablePackageDataHandlerArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<MobTableColumn> mobTableColumns;

    public MobTablePackageDataHandlerArgs(Object source, List<MobTableColumn> mobTableColumns) {
        super(source);
        this.mobTableColumns = mobTableColumns;
    }

    public List<MobTableColumn> getMobTableColumns() {
        return mobTableColumns;
    }
}
