/*
 * Stand-in for the Cosmic platform class kd.bos.list.events.MultiFieldsSortEvent, written from this project's
 * callers; not Kingdee's code. The fields a list sorts by.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class MultiFieldsSortEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public MultiFieldsSortEvent(Object source) {
        super(source);
    }
}
