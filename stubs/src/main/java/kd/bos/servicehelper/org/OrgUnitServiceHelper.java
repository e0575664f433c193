/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.org.OrgUnitServiceHelper, written from this
 * project's callers; not Kingdee's code. The organisations are the "bos_org" rows of the stand-in store;
 * one view holds them all.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    public static List<Long> getAllOrgByViewId(long viewId, boolean includeDisabled) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : EntityStore.load("bos_org", new QFilter[0], "id", -1)) {
            if (includeDisabled || !"0".equals(org.getString("enable"))) {
                ids.add(org.getLong("id"));
            }
        }
        return ids;
    }
}
