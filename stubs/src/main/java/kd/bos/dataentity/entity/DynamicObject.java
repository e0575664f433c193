/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.entity.DynamicObject, written from this project's
 * callers; not Kingdee's code. Schema-less: any property, names matched without regard to case; a reference
 * property holds a DynamicObject (its id readable as "x.id" and "x_id"), an entry entity a
 * DynamicObjectCollection. Dotted paths are followed as the store follows them (EntityStore.resolve): through
 * references (loading a reference from the store when the held object lacks the field) and through entries
 * (first row).
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.orm.EntityStore;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    /** The property names this object holds, as they were first set. */
    public List<String> getPropertyNames() {
        return new ArrayList<>(names.values());
    }

    public boolean containsProperty(String name) {
        String key = key(name);
        if (values.containsKey(key)) {
            return true;
        }
        int dot = key.indexOf('.');
        return dot > 0 && values.containsKey(key.substring(0, dot));
    }

    /**
     * A name the type does not define yet is added as a new property here, whereas the platform's
     * DynamicObject throws for a property its type lacks.
     */
    public void set(String name, Object value) {
        String key = key(name);
        if (!values.containsKey(key)) {
            names.put(key, name);
            type.registerProperty(name);
        }
        values.put(key, value);
    }

    /**
     * A name that matches no held property, id suffix or dotted path gives null in this stub,
     * unlike the platform's DynamicObject, which throws for a property its type does not define.
     */
    public Object get(String name) {
        String key = key(name);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if (key.endsWith("_id")) {
            String base = key.substring(0, key.length() - 3);
            if (values.containsKey(base)) {
                return idOf(values.get(base));
            }
        }
        int dot = key.indexOf('.');
        if (dot > 0 && values.containsKey(key.substring(0, dot))) {
            List<Object> reached = EntityStore.resolve(this, key, Collections.<String, DynamicObject>emptyMap());
            return reached.isEmpty() ? null : reached.get(0);
        }
        return null;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = idOf(get(name));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(((String) value).trim()).longValue();
        }
        return 0L;
    }

    public int getInt(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(((String) value).trim()).intValue();
        }
        return 0;
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return false;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(value.toString().trim());
        }
        return BigDecimal.ZERO;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (value instanceof Number && ((Number) value).longValue() == 0L) {
            return null;
        }
        String entity = EntityStore.referencedEntity(type.getName(), key(name));
        DynamicObject full = EntityStore.loadReference(entity, value);
        if (full != null) {
            return full;
        }
        DynamicObject ref = new DynamicObject(new DynamicObjectType(entity == null ? "" : entity));
        ref.set("id", value);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new EntryType(name), this);
        set(name, rows);
        return rows;
    }

    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
