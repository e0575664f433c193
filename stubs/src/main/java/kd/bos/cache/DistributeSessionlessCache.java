/*
 * Stand-in for the Cosmic platform class kd.bos.cache.DistributeSessionlessCache, written from this
 * project's callers; not Kingdee's code. An in-memory cache with time-outs in seconds.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public void put(String key, String value, int timeoutSeconds) {
        values.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public String get(String key) {
        Object[] entry = values.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            values.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    public void remove(String key) {
        values.remove(key);
    }
}
