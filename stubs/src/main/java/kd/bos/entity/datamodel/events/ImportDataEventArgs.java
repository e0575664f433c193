/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.events.ImportDataEventArgs, written from this
 * project's callers; not Kingdee's code. One imported bill was filled in its model (the source, a BillModel);
 * a plug-in may cancel it with a message.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;
    private final List<String> cancelMessages = new ArrayList<>();

    public ImportDataEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** A message for the import log, at an entry row (-1 for the header). */
    public void addCancelMessage(int entryIndex, int rowIndex, String message) {
        cancelMessages.add(message);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }
}
