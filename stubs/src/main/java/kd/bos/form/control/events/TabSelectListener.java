/*
 * Stand-in for the Cosmic platform interface kd.bos.form.control.events.TabSelectListener, written from this
 * project's callers; not Kingdee's code.
 */
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent event);
}
