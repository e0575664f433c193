/*
 * Stand-in for the HR platform class kd.hr.hbp.common.cache.HRPageCache, written from this project's callers;
 * not Kingdee's code. Typed access to a page cache: values are kept as JSON strings.
 */
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

public class HRPageCache {

    private final IPageCache pageCache;

    public HRPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    /** The value of the key read as that type, or null. */
    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        return value == null ? null : JSON.parseObject(value, type);
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : JSON.toJSONString(value));
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
