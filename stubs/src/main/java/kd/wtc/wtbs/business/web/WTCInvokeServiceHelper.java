/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.WTCInvokeServiceHelper, written from this
 * project's callers; not Kingdee's code. Admin-org look-ups over the store entity "haos_adminorghr" and the
 * plain permission stand-in (every user may see every admin org).
 */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;

public class WTCInvokeServiceHelper {

    private WTCInvokeServiceHelper() {
    }

    /** The ids of the admin orgs; disabled ones (enable "0") only when asked. */
    public static List<Long> getAllAdminOrgIds(boolean includeDisabled) {
        QFilter[] filters = includeDisabled ? new QFilter[0] : new QFilter[]{new QFilter("enable", "!=", "0")};
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : EntityStore.load(HAOSMServiceImpl.ADMIN_ORG, filters, "id", -1)) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }

    /** The admin orgs the current user may see for the entity: all of them. */
    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(String appId, String entityNumber, String permItemId,
                                                               String propKey) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(true);
        result.setHasPermOrgs(getAllAdminOrgIds(false));
        return result;
    }
}
