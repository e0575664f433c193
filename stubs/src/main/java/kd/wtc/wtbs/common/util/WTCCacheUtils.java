/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.WTCCacheUtils, written from this project's callers;
 * not Kingdee's code. The one shared cache of the attendance apps and its key naming (app + key).
 */
package kd.wtc.wtbs.common.util;

import kd.bos.cache.DistributeSessionlessCache;

public class WTCCacheUtils {

    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    private WTCCacheUtils() {
    }

    public static DistributeSessionlessCache getCache() {
        return CACHE;
    }

    /** The cache key of a key within an app: "app_key". */
    public static String getKey(String appId, String key) {
        return appId + "_" + key;
    }
}
