/*
 * Stand-in for the Cosmic platform interface kd.bos.form.IPageCache, written from this project's callers; not
 * Kingdee's code. String values kept for one form page.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
