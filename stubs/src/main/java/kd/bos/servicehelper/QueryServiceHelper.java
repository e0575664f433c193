/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.QueryServiceHelper, written from this
 * project's callers; not Kingdee's code. Flat queries on the stand-in store.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return new DataSet(EntityStore.query(entityName, selectFields, filters, orderBy, -1));
    }
}
