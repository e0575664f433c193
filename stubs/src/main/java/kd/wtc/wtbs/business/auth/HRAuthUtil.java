/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.auth.HRAuthUtil, written from this project's
 * callers; not Kingdee's code. Turns attendance files into the detail rows of a distributed task.
 */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRAuthUtil {

    /** The attendance-file fields a sharded task needs (see {@link #getAuthFieldByAttFileDynBatch}). */
    public static final String ATT_FILE_SHARD_TASK_PROPERTY =
            "id,boid,attperson.id,org.id,affiliateadminorg.id";

    private HRAuthUtil() {
    }

    /**
     * One task detail row per attendance file: attFileId (version id), attFileBoId, attPersonId, orgId and
     * adminOrgId (the file's affiliated admin org).
     */
    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> attFiles) {
        List<Map<String, Object>> detail = new ArrayList<>();
        if (attFiles == null) {
            return detail;
        }
        for (DynamicObject attFile : attFiles) {
            Map<String, Object> row = new HashMap<>(8);
            row.put("attFileId", attFile.getLong("id"));
            row.put("attFileBoId", attFile.getLong("boid"));
            row.put("attPersonId", attFile.getLong("attperson.id"));
            row.put("orgId", attFile.getLong("org.id"));
            row.put("adminOrgId", attFile.getLong("affiliateadminorg.id"));
            detail.add(row);
        }
        return detail;
    }
}
