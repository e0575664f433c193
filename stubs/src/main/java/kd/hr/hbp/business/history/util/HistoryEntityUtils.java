/*
 * Stand-in for the HR platform class kd.hr.hbp.business.history.util.HistoryEntityUtils, written from this
 * project's callers; not Kingdee's code.
 */
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /** The id held by a reference field (0 when it holds none). */
    public static Long getDynamicObjectFieldId(DynamicObject object, String field) {
        return object == null ? 0L : object.getLong(field);
    }
}
