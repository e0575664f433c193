/*
 * Stand-in for the Cosmic platform class kd.bos.form.operate.MutexHelper, written from this project's callers;
 * not Kingdee's code. Locks on (entity, operation, object id), held in this process.
 */
package kd.bos.form.operate;

import java.util.HashSet;
import java.util.Set;

public class MutexHelper {

    private static final Set<String> LOCKS = new HashSet<>();

    private MutexHelper() {
    }

    /** Takes the lock; false when it is held already. */
    public static synchronized boolean require(String entityNumber, String operateKey, String objectId) {
        return LOCKS.add(entityNumber + "|" + operateKey + "|" + objectId);
    }

    /** Releases the lock; false when it was not held. */
    public static synchronized boolean release(String entityNumber, String operateKey, String objectId) {
        return LOCKS.remove(entityNumber + "|" + operateKey + "|" + objectId);
    }
}
