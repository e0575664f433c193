/*
 * Stand-in internals: the one in-memory store, keyed by entity number, behind the stand-ins of the Cosmic
 * platform's data layer (ORM, BusinessDataServiceHelper, QueryServiceHelper, OperationServiceHelper,
 * HRBaseServiceHelper ...). Not Kingdee's code. Objects are copied in on save and out on load; ids come
 * from one counter. References that the code sets as a bare id are followed through the entity
 * references named in the resources "entity-refs.properties" (entity.property=referenced entity, or
 * referenced entity.entry for a reference to an entry row). An entity named in the resources
 * "entity-tables.properties" (entity=other entity) keeps its rows in the other's table, as a bill's change
 * form does in the bill's table: what is saved through either is read through both. An entry that a list
 * names otherwise than the bill keeps it, as named in the resources "entity-entries.properties"
 * (entity.name=entry), is read as that entry.
 */
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static Properties refs;
    private static Properties tables;
    private static Properties entries;

    private EntityStore() {
    }

    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    public static synchronized MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(key(entity), MainEntityType::new);
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** Empties the store (between the runs of a test or an example). */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(tableOf(entity), k -> new LinkedHashMap<>());
    }

    /** The entity whose table holds the entity's rows: the one entity-tables.properties names, or itself. */
    private static String tableOf(String entity) {
        if (tables == null) {
            tables = resources("entity-tables.properties");
        }
        return key(tables.getProperty(key(entity), entity));
    }

    private static Properties resources(String name) {
        Properties properties = new Properties();
        try {
            Enumeration<URL> urls = EntityStore.class.getClassLoader().getResources(name);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    properties.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    private static Long id(Object pk) {
        Object plain = plain(pk);
        if (plain instanceof Number) {
            return ((Number) plain).longValue();
        }
        if (plain instanceof String && ((String) plain).matches("-?\\d+")) {
            return Long.valueOf((String) plain);
        }
        return null;
    }

    /** A reference's id, a value otherwise. */
    public static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    // ---------------------------------------------------------------- writing

    /** Saves the object (insert or replace by id), giving it and its entry rows ids where they have none. */
    public static synchronized DynamicObject save(DynamicObject object) {
        assignIds(object);
        String entity = object.getDataEntityType().getName();
        DynamicObject copy = copy(object);
        copy.getDataEntityState().setFromDatabase(true);
        table(entity).put(id(object.getPkValue()), copy);
        object.getDataEntityState().setFromDatabase(true);
        return object;
    }

    private static void assignIds(DynamicObject object) {
        Long id = id(object.get("id"));
        if (id == null || id == 0L) {
            object.set("id", newId());
        }
        for (String name : object.getPropertyNames()) {
            Object value = object.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (test(row, filters, Collections.emptyMap())) {
                ids.add(id(row.getPkValue()));
            }
        }
        ids.forEach(table(entity)::remove);
        return ids.size();
    }

    // ---------------------------------------------------------------- reading

    /** Whole objects (copies) that meet the filters, ordered, at most {@code top} when top > 0. */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (test(row, filters, Collections.emptyMap())) {
                found.add(row);
            }
        }
        sort(found, orderBy);
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject row : found) {
            if (top > 0 && copies.size() >= top) {
                break;
            }
            copies.add(copy(row, entity));
        }
        return copies.toArray(new DynamicObject[0]);
    }

    public static synchronized int count(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : table(entity).values()) {
            if (test(row, filters, Collections.emptyMap())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The stored object of that entity and id (a copy), or null. An entity named "entity.entry" means the rows
     * of that entry of the entity's stored objects (a reference to an entry row).
     */
    public static synchronized DynamicObject loadReference(String entity, Object pk) {
        Long id = id(pk);
        if (entity == null || id == null) {
            return null;
        }
        int dot = entity.indexOf('.');
        if (dot > 0) {
            for (DynamicObject object : table(entity.substring(0, dot)).values()) {
                Object rows = object.get(entity.substring(dot + 1));
                if (rows instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) rows) {
                        if (id.equals(id(row.getPkValue()))) {
                            return copy(row);
                        }
                    }
                }
            }
            return null;
        }
        DynamicObject row = table(entity).get(id);
        return row == null ? null : copy(row, entity);
    }

    /** The entity a property of an entity refers to, from the entity-refs.properties resources. */
    public static synchronized String referencedEntity(String entity, String property) {
        if (refs == null) {
            refs = resources("entity-refs.properties");
        }
        return property(refs, entity, property);
    }

    /** The value for entity.name in the properties, or for the entity whose table holds the entity's rows. */
    private static String property(Properties properties, String entity, String name) {
        String value = properties.getProperty(key(entity) + "." + key(name));
        return value != null ? value : properties.getProperty(tableOf(entity) + "." + key(name));
    }

    /** The entry an entity keeps under the name, from the entity-entries.properties resources, or the name. */
    private static synchronized String entryName(DynamicObject object, String name) {
        if (entries == null) {
            entries = resources("entity-entries.properties");
        }
        String entry = property(entries, object.getDataEntityType().getName(), name);
        return entry != null ? key(entry) : name;
    }

    /**
     * Rows of selected fields ("a.b alias, c"), one a stored object or, where a field lies in an entry, one
     * an entry row; a reference reads as its id. Property names in the rows are the aliases or the paths.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                             String orderBy, int top) {
        List<String[]> fields = fields(selectFields);
        List<DynamicObject> rows = new ArrayList<>();
        List<Map<String, DynamicObject>> binds = new ArrayList<>();
        for (DynamicObject object : table(entity).values()) {
            String entry = entryOf(object, fields);
            List<Map<String, DynamicObject>> candidates = new ArrayList<>();
            DynamicObjectCollection entryRows = entry == null ? null : object.getDynamicObjectCollection(entry);
            if (entryRows == null || entryRows.isEmpty()) {
                candidates.add(Collections.emptyMap());
            } else {
                for (DynamicObject entryRow : entryRows) {
                    candidates.add(Collections.singletonMap(key(entry), entryRow));
                }
            }
            for (Map<String, DynamicObject> bound : candidates) {
                if (test(object, filters, bound)) {
                    rows.add(object);
                    binds.add(bound);
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        Comparator<Integer> comparator = comparator(orderBy, i -> rows.get(i), i -> binds.get(i));
        if (comparator != null) {
            order.sort(comparator);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type(entity), null);
        for (Integer i : order) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject flat = new DynamicObject(type(entity));
            for (String[] field : fields) {
                List<Object> values = resolve(rows.get(i), field[0], binds.get(i));
                flat.set(field[1], values.isEmpty() ? null : plain(values.get(0)));
            }
            result.add(flat);
        }
        return result;
    }

    private static List<String[]> fields(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null) {
            return fields;
        }
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String alias = parts.length >= 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2]
                    : parts.length >= 2 ? parts[1] : parts[0];
            fields.add(new String[]{parts[0], alias});
        }
        return fields;
    }

    /** The entry a flat query runs over: the first entry named by a selected field. */
    private static String entryOf(DynamicObject object, List<String[]> fields) {
        for (String[] field : fields) {
            int dot = field[0].indexOf('.');
            if (dot > 0 && object.get(field[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                return field[0].substring(0, dot);
            }
        }
        return null;
    }

    private static boolean test(DynamicObject row, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- paths

    /**
     * The values a dotted path reaches from an object: through references (loading the referenced object
     * from the store where the reference lacks the field) and through every row of an entry, or only the
     * bound row of that entry.
     */
    public static List<Object> resolve(DynamicObject object, String path, Map<String, DynamicObject> bound) {
        List<Object> out = new ArrayList<>();
        String keyPath = key(path);
        int dot = keyPath.indexOf('.');
        if (dot > 0 && object != null) {
            keyPath = entryName(object, keyPath.substring(0, dot)) + keyPath.substring(dot);
            dot = keyPath.indexOf('.');
        }
        if (dot > 0 && bound.containsKey(keyPath.substring(0, dot))) {
            walk(bound.get(keyPath.substring(0, dot)), keyPath.substring(dot + 1), out, 0);
        } else {
            walk(object, keyPath, out, 0);
        }
        return out;
    }

    private static void walk(DynamicObject node, String path, List<Object> out, int depth) {
        if (node == null || depth > 8) {
            out.add(null);
            return;
        }
        if (node.getPropertyNames().stream().anyMatch(n -> key(n).equals(path))) {
            out.add(node.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add("id".equals(path) ? node.getPkValue() : node.get(path));
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = node.get(head);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                walk(row, rest, out, depth + 1);
            }
        } else if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            String next = rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest;
            if (!"id".equals(rest) && !ref.containsProperty(next)) {
                DynamicObject full = loadReference(ref.getDataEntityType().getName(), ref.getPkValue());
                ref = full == null ? ref : full;
            }
            walk(ref, rest, out, depth + 1);
        } else if ("id".equals(rest) || value == null) {
            out.add(value);
        } else {
            walk(loadReference(referencedEntity(node.getDataEntityType().getName(), head), value), rest, out,
                    depth + 1);
        }
    }

    // ---------------------------------------------------------------- order and copies

    private static void sort(List<DynamicObject> rows, String orderBy) {
        Comparator<DynamicObject> comparator = comparator(orderBy, r -> r, r -> Collections.emptyMap());
        if (comparator != null) {
            rows.sort(comparator);
        }
    }

    private static <T> Comparator<T> comparator(String orderBy, java.util.function.Function<T, DynamicObject> row,
                                                java.util.function.Function<T, Map<String, DynamicObject>> bound) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        Comparator<T> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<T> one = (x, y) -> compareValues(first(row.apply(x), words[0], bound.apply(x)),
                    first(row.apply(y), words[0], bound.apply(y)));
            one = desc ? one.reversed() : one;
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        return comparator;
    }

    private static Object first(DynamicObject row, String path, Map<String, DynamicObject> bound) {
        List<Object> values = resolve(row, path, bound);
        return values.isEmpty() ? null : plain(values.get(0));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A deep copy: entries and references copied, dates copied. */
    public static DynamicObject copy(DynamicObject source) {
        return copy(source, 0);
    }

    /** A copy read through the entity: a row saved through another entity of its table reads as this one. */
    private static DynamicObject copy(DynamicObject source, String entity) {
        boolean same = key(entity).equals(key(source.getDataEntityType().getName()));
        return copy(source, same ? source.getDataEntityType() : type(entity), 0);
    }

    private static DynamicObject copy(DynamicObject source, int depth) {
        return copy(source, source.getDataEntityType(), depth);
    }

    private static DynamicObject copy(DynamicObject source, DynamicObjectType type, int depth) {
        DynamicObject target = new DynamicObject(type);
        for (String name : source.getPropertyNames()) {
            target.set(name, copyValue(source.get(name), target, depth));
        }
        target.getDataEntityState().setFromDatabase(source.getDataEntityState().getFromDatabase());
        return target;
    }

    private static Object copyValue(Object value, DynamicObject parent, int depth) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
            for (DynamicObject row : rows) {
                copy.add(copy(row, depth + 1));
            }
            return copy;
        }
        if (value instanceof DynamicObject) {
            return depth > 6 ? value : copy((DynamicObject) value, depth + 1);
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        return value;
    }
}
