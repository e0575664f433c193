/*
 * Stand-in for the Cosmic platform class kd.bos.util.CollectionUtils, written from this project's callers;
 * not Kingdee's code.
 */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
