/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.BusinessDataServiceHelper, written from this
 * project's callers; not Kingdee's code. Works on the stand-in store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return EntityStore.newObject(entityName);
    }
}
