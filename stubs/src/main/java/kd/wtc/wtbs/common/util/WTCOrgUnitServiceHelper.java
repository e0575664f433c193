/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper, written from this project's
 * callers; not Kingdee's code. The root of the HR organisation tree: the "bos_org" row without a parent (the
 * lowest id when several), else the platform's fixed root organisation id 100000.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class WTCOrgUnitServiceHelper {

    /** The id the platform gives its root organisation (the project's own upgrade uses it too). */
    private static final long ROOT_ORG_ID = 100000L;

    private WTCOrgUnitServiceHelper() {
    }

    public static long getHRDefaultRootOrgId() {
        for (DynamicObject org : EntityStore.load("bos_org", new QFilter[0], "id", -1)) {
            Object parent = EntityStore.plain(org.get("parent"));
            if (parent == null || parent instanceof Number && ((Number) parent).longValue() == 0L) {
                return org.getLong("id");
            }
        }
        return ROOT_ORG_ID;
    }
}
