/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.events.BeforeItemClickEvent, written from this
 * project's callers; not Kingdee's code. A toolbar item is about to be clicked; cancelling stops the click.
 */
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source, itemKey, operationKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
