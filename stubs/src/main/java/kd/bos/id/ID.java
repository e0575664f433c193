/*
 * Stand-in for the Cosmic platform class kd.bos.id.ID, written from this project's callers; not Kingdee's
 * code. Ids from the stand-in store's counter.
 */
package kd.bos.id;

import kd.bos.db.DB;
import kd.bos.orm.EntityStore;

public class ID {

    private ID() {
    }

    public static long genLongId() {
        return EntityStore.newId();
    }

    public static long[] genLongIds(int count) {
        return DB.genGlobalLongIds(count);
    }
}
