/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.entity.DataEntityState, written from this
 * project's callers; not Kingdee's code.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean fromDatabase;
    private final Map<Integer, Boolean> bizChanged = new HashMap<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.put(ordinal, changed);
    }
}
