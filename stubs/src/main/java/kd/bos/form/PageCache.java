/*
 * Stand-in for the Cosmic platform class kd.bos.form.PageCache, written from this project's callers; not
 * Kingdee's code. The page cache of one form view: a map of strings.
 */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    /** All values, for a test to read. */
    public Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }
}
