/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.events.TabSelectEvent, written from this
 * project's callers; not Kingdee's code. A page of a tab was selected.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String tabKey;

    public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
