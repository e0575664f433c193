/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.util.WTCDynamicObjectUtils, written from this
 * project's callers; not Kingdee's code. Reads the id of a base-data property.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id of the base data the property holds (a reference or a bare id), 0 when empty. */
    public static long getBaseDataId(DynamicObject dataEntity, String propKey) {
        if (dataEntity == null || propKey == null) {
            return 0L;
        }
        return dataEntity.getLong(propKey);
    }
}
