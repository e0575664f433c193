/*
 * Stand-in for the Cosmic platform interface kd.bos.form.control.events.ClickListener, written from this
 * project's callers; not Kingdee's code. Told when a control it listens to is clicked.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject event);
}
