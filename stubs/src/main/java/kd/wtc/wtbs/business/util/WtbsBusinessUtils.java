/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.util.WtbsBusinessUtils, written from this
 * project's callers; not Kingdee's code. Super-user check (over the permission stand-in) and entity names.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WtbsBusinessUtils {

    private WtbsBusinessUtils() {
    }

    /** Whether the current user is a super user (nobody is, unless the permission stand-in says so). */
    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /** The display name of an entity: the caption of its form, or the number itself when it has none. */
    public static String getMainEntityDisplayName(String entityNumber) {
        if (entityNumber == null) {
            return null;
        }
        FormConfig config = FormMetadataCache.getFormConfig(entityNumber);
        String caption = config == null || config.getCaption() == null ? null : config.getCaption().getLocaleValue();
        return caption == null || caption.isEmpty() ? entityNumber : caption;
    }
}
