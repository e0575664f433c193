/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.ControlAp, written from this project's callers;
 * not Kingdee's code. The metadata of a control made at run time: its properties as set, and createControl,
 * the description (a map) the client would be sent.
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    protected void put(String name, Object value) {
        properties.put(name, value instanceof LocaleString ? ((LocaleString) value).getLocaleValue()
                : value instanceof Style ? ((Style) value).toMap() : value);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public void setId(String id) {
        put("id", id);
    }

    public String getKey() {
        return (String) properties.get("key");
    }

    public void setKey(String key) {
        put("key", key);
    }

    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setStyle(Style style) {
        put("style", style);
    }

    public void setBackColor(String backColor) {
        put("backColor", backColor);
    }

    public void setForeColor(String foreColor) {
        put("foreColor", foreColor);
    }

    public void setFontSize(int fontSize) {
        put("fontSize", fontSize);
    }

    /** The control's description: its type, properties and (for a container) its items. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getClass().getSimpleName());
        control.putAll(properties);
        return control;
    }
}
