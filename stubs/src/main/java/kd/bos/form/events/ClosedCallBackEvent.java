/*
 * Stand-in for the Cosmic platform class kd.bos.form.events.ClosedCallBackEvent, written from this project's
 * callers; not Kingdee's code. A form this one showed has closed: the call-back's action id and the data the
 * closed form returned.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String actionId;
    private final transient Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
