/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.permission.PermissionServiceHelper, written
 * from this project's callers; not Kingdee's code. A plain stand-in for the platform's permission service:
 * every user may see every organisation in the store ("bos_org") and every form; no user is a super user.
 */
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return new HasPermOrgResult(true, OrgUnitServiceHelper.getAllOrgByViewId(0L, false));
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNumber) {
        return true;
    }

    public static boolean isSuperUser(long userId) {
        return false;
    }
}
