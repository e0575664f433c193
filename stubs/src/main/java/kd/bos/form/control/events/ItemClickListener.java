/*
 * Stand-in for the Cosmic platform interface kd.bos.form.control.events.ItemClickListener, written from this
 * project's callers; not Kingdee's code. Told when an item of a toolbar it listens to is clicked.
 */
package kd.bos.form.control.events;

public interface ItemClickListener {

    void beforeItemClick(BeforeItemClickEvent event);

    void itemClick(ItemClickEvent event);
}
