/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.MetadataServiceHelper, written from this
 * project's callers; not Kingdee's code.
 */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;

public class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityStore.type(entityName);
    }
}
