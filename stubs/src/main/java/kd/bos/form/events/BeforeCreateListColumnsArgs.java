/*
 * Stand-in for the Cosmic platform class kd.bos.form.events.BeforeCreateListColumnsArgs, written from this
 * project's callers; not Kingdee's code. A list's columns are about to be made; plug-ins may add or change
 * them.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
