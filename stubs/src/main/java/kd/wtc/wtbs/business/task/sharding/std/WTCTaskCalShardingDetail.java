/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail, written
 * from this project's callers; not Kingdee's code. One attendance file of a shard, as a sub-task's consumer
 * reads it from WTCTaskParam.getTaskShardingDetails(); made from one detail map of the request.
 */
package kd.wtc.wtbs.business.task.sharding.std;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WTCTaskCalShardingDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attPersonId = 0L;
    private Long attFileId = 0L;
    private Long attFileBoId = 0L;
    private Map<String, Object> values = new LinkedHashMap<>();

    public WTCTaskCalShardingDetail() {
    }

    /**
     * A sharding detail from a request detail map (keys "attPersonId", "attFileId", "attFileBoId", matched
     * without regard to case; the other keys are kept as they are).
     */
    public WTCTaskCalShardingDetail(Map<String, Object> detail) {
        if (detail != null) {
            values.putAll(detail);
            attPersonId = longOf(detail, "attPersonId");
            attFileId = longOf(detail, "attFileId");
            attFileBoId = longOf(detail, "attFileBoId");
        }
    }

    private static Long longOf(Map<String, Object> detail, String key) {
        for (Map.Entry<String, Object> entry : detail.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                Object value = entry.getValue();
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
                    return Long.valueOf(((String) value).trim());
                }
            }
        }
        return 0L;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId == null ? 0L : attPersonId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId == null ? 0L : attFileId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId == null ? 0L : attFileBoId;
    }

    /** The detail map this sharding detail was made from. */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }
}
