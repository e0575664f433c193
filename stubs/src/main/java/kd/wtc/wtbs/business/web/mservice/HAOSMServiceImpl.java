/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl, written from this
 * project's callers; not Kingdee's code. The HR admin-org service over the store entity "haos_adminorghr"
 * (rows: id, number, name, parent = the parent org id or reference, enable "0" for a disabled org).
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class HAOSMServiceImpl {

    /** The store entity of the admin orgs. */
    public static final String ADMIN_ORG = "haos_adminorghr";

    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * All orgs below the given ones (not the given ones themselves), one map each: orgId, parentOrgId,
     * number, name, structLongNumber.
     */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds, Date date) {
        Map<Long, DynamicObject> orgs = enabledOrgs();
        List<Map<String, Object>> result = new ArrayList<>();
        if (orgIds == null) {
            return result;
        }
        for (DynamicObject org : orgs.values()) {
            long id = org.getLong("id");
            if (!orgIds.contains(id) && hasAncestorIn(org, orgIds, orgs)) {
                result.add(info(org, orgs));
            }
        }
        return result;
    }

    /**
     * The given orgs and the orgs below them, down to {@code level} levels below (0: all levels), one map
     * each as in {@link #batchGetAllSubOrg}.
     */
    public List<Map<String, Object>> batchQuerySubOrgWithLevel(List<Long> orgIds, Date date, int level) {
        Map<Long, DynamicObject> orgs = enabledOrgs();
        List<Map<String, Object>> result = new ArrayList<>();
        if (orgIds == null) {
            return result;
        }
        for (DynamicObject org : orgs.values()) {
            long id = org.getLong("id");
            int depth = depthBelow(org, orgIds, orgs);
            if (orgIds.contains(id) || depth > 0 && (level <= 0 || depth <= level)) {
                result.add(info(org, orgs));
            }
        }
        return result;
    }

    private static Map<Long, DynamicObject> enabledOrgs() {
        Map<Long, DynamicObject> orgs = new LinkedHashMap<>();
        for (DynamicObject org : EntityStore.load(ADMIN_ORG,
                new QFilter[]{new QFilter("enable", "!=", "0")}, "id", -1)) {
            orgs.put(org.getLong("id"), org);
        }
        return orgs;
    }

    private static boolean hasAncestorIn(DynamicObject org, Collection<Long> ancestors, Map<Long, DynamicObject> orgs) {
        return depthBelow(org, ancestors, orgs) > 0;
    }

    /** How many levels the org lies below the nearest of the given orgs (0: not below any). */
    private static int depthBelow(DynamicObject org, Collection<Long> ancestors, Map<Long, DynamicObject> orgs) {
        int depth = 0;
        long parent = org.getLong("parent");
        while (parent != 0L && depth < 64) {
            depth++;
            if (ancestors.contains(parent)) {
                return depth;
            }
            DynamicObject parentOrg = orgs.get(parent);
            parent = parentOrg == null ? 0L : parentOrg.getLong("parent");
        }
        return 0;
    }

    private static Map<String, Object> info(DynamicObject org, Map<Long, DynamicObject> orgs) {
        Map<String, Object> info = new HashMap<>(8);
        info.put("orgId", org.getLong("id"));
        info.put("parentOrgId", org.getLong("parent"));
        info.put("number", org.getString("number"));
        info.put("name", org.getString("name"));
        info.put("structLongNumber", structLongNumber(org, orgs));
        return info;
    }

    /** The ids from the top org down to this one, each followed by "!", so a sub org's starts with its parents'. */
    private static String structLongNumber(DynamicObject org, Map<Long, DynamicObject> orgs) {
        List<Long> chain = new ArrayList<>();
        DynamicObject current = org;
        while (current != null && chain.size() < 64) {
            chain.add(0, current.getLong("id"));
            long parent = current.getLong("parent");
            current = parent == 0L ? null : orgs.get(parent);
        }
        StringBuilder number = new StringBuilder();
        for (Long id : chain) {
            number.append(id).append('!');
        }
        return number.toString();
    }
}
