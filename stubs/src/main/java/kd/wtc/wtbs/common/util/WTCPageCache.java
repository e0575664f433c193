/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.WTCPageCache, written from this project's callers;
 * not Kingdee's code. Reads a form view's page cache: the text as it is, or the text read as JSON into the asked
 * type (null when the key holds nothing).
 */
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public String get(String key) {
        return pageCache.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (type == String.class) {
            return (T) text;
        }
        return JSON.parseObject(text, type);
    }
}
