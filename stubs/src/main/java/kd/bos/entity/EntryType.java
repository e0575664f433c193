/*
 * Stand-in for the Cosmic platform class kd.bos.entity.EntryType, written from this project's callers; not
 * Kingdee's code. The type of an entry entity's rows, named by the entry's property name.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public EntryType(String name) {
        super(name);
    }

    /** The entry's fields by name (the properties of the type). */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            fields.put(property.getName(), property);
        }
        return fields;
    }
}
