/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType, written
 * from this project's callers; not Kingdee's code. Schema-less: the type is its entity number, and its
 * properties are the names set on objects of the type so far.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return name == null ? null : "t_" + name;
    }

    @Override
    public String getDBRouteKey() {
        // This stub gives one fixed key for every type, where the platform takes it from the
        // entity's metadata.
        return "wtc";
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Notes a property set on an object of this type. */
    public void registerProperty(String propertyName) {
        synchronized (properties) {
            if (!properties.containsKey(propertyName)) {
                DynamicProperty property = new DynamicSimpleProperty();
                property.setName(propertyName);
                property.setOrdinal(properties.size());
                properties.add(property);
            }
        }
    }
}
