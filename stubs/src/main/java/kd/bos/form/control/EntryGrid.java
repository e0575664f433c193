/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.EntryGrid, written from this project's callers;
 * not Kingdee's code. The grid of an entry: its rows are the data model's rows of the entry named by the
 * control's key.
 */
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGrid extends Control {

    private final EntryState entryState = new EntryState(this);

    public EntryData getEntryData() {
        DynamicObjectCollection rows = getView().getModel().getEntryEntity(getKey());
        return new EntryData(rows.toArray(new DynamicObject[0]));
    }

    /** The selected rows (the host or a test selects them with selectRows). */
    public int[] getSelectRows() {
        return entryState.getSelectRows();
    }

    public void selectRows(int... rows) {
        entryState.setSelectRows(rows);
    }

    public EntryState getEntryState() {
        return entryState;
    }
}
