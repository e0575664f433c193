/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs, written from
 * this project's callers; not Kingdee's code. Entry rows were deleted.
 */
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {

    private final String entryKey;
    private final int[] rowIndexs;

    public AfterDeleteRowEventArgs(String entryKey, int[] rowIndexs) {
        this.entryKey = entryKey;
        this.rowIndexs = rowIndexs;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
