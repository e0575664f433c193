/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.util.WTCPermUtils, written from this project's
 * callers; not Kingdee's code. Permission look-ups over the plain permission stand-in (every user may see
 * every org).
 */
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WTCPermUtils {

    private WTCPermUtils() {
    }

    /** The orgs the current user may see for the entity of the app. */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId());
    }

    /**
     * Whether the permission of the view changed since the other view was opened: permissions never change
     * in the stand-in, so false (when a view is missing there is nothing to compare either).
     */
    public static boolean isViewAuthChanged(IFormView view, IFormView otherView) {
        return false;
    }
}
