/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection, written
 * from this project's callers; not Kingdee's code.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName() != null && property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }
}
