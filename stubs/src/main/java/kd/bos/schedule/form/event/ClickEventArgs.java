/*
 * Stand-in for the Cosmic platform class kd.bos.schedule.form.event.ClickEventArgs, written from this
 * project's callers; not Kingdee's code. A background job's notice was clicked; the click class may clear
 * the job from the notices.
 */
package kd.bos.schedule.form.event;

import java.util.EventObject;

public class ClickEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean clearTask;

    public ClickEventArgs(Object source) {
        super(source);
    }

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
