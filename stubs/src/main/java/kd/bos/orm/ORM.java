/*
 * Stand-in for the Cosmic platform class kd.bos.orm.ORM, written from this project's callers; not Kingdee's
 * code. Queries the stand-in store.
 */
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                        int top) {
        return EntityStore.query(entityName, selectFields, filters, orderBy, top);
    }
}
