/*
 * Stand-in for the Cosmic platform class kd.bos.orm.query.QFilter, written from this project's callers; not
 * Kingdee's code. A condition (property, compare operator, value) with nested and/or conditions, evaluated
 * for real against the rows of the stand-in store: =, !=, <>, <, <=, >, >=, in, not in, like, is null,
 * is not null; dotted paths through references and entries (an entry condition holds when any row holds,
 * or, for a query that returns one row per entry row, when that row holds).
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The nested conditions; with {@code recursive} also those nested in them. */
    public List<QFilterNest> getNests(boolean recursive) {
        if (!recursive) {
            return Collections.unmodifiableList(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    /** Whether the row meets this condition and its nested ones, read left to right. */
    public boolean test(DynamicObject row) {
        return test(row, Collections.emptyMap());
    }

    /** As {@link #test(DynamicObject)}, with entry rows bound by entry name (one row per entry row). */
    public boolean test(DynamicObject row, Map<String, DynamicObject> bound) {
        boolean result = testSelf(row, bound);
        for (QFilterNest nest : nests) {
            boolean next = nest.getFilter().test(row, bound);
            result = "or".equals(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row, Map<String, DynamicObject> bound) {
        List<Object> actuals = EntityStore.resolve(row, property, bound);
        if (actuals.isEmpty()) {
            actuals = Collections.singletonList(null);
        }
        if ("not in".equals(cp) || "!=".equals(cp) || "<>".equals(cp) || "is not null".equals(cp)) {
            for (Object actual : actuals) {
                if (!matches(actual)) {
                    return false;
                }
            }
            return true;
        }
        for (Object actual : actuals) {
            if (matches(actual)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual) {
        Object a = EntityStore.plain(actual);
        switch (cp) {
            case "=":
                return same(a, value);
            case "!=":
            case "<>":
                return !same(a, value);
            case "in":
                return values().stream().anyMatch(v -> same(a, v));
            case "not in":
                return values().stream().noneMatch(v -> same(a, v));
            case ">":
                return order(a, value) > 0;
            case ">=":
                return order(a, value) >= 0;
            case "<":
                return order(a, value) != Integer.MIN_VALUE && order(a, value) < 0;
            case "<=":
                return order(a, value) != Integer.MIN_VALUE && order(a, value) <= 0;
            case "like":
                return a != null && value != null && like(a.toString(), value.toString());
            case "is null":
                return isNull(a);
            case "is not null":
                return !isNull(a);
            default:
                throw new IllegalArgumentException("compare operator not supported: " + cp);
        }
    }

    private List<Object> values() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static boolean isNull(Object a) {
        return a == null || "".equals(a) || " ".equals(a);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    /** Equality across the types the callers mix: numbers of any kind, booleans and "1"/"0", dates. */
    static boolean same(Object actual, Object expected) {
        Object a = EntityStore.plain(actual);
        Object e = EntityStore.plain(expected);
        if (a == null || e == null) {
            if (a == null && e == null) {
                return true;
            }
            Object other = a == null ? e : a;
            return other instanceof Number && ((Number) other).longValue() == 0L || "".equals(other);
        }
        if (a instanceof Boolean || e instanceof Boolean) {
            return bool(a) == bool(e);
        }
        BigDecimal na = number(a);
        BigDecimal ne = number(e);
        if (na != null && ne != null) {
            return na.compareTo(ne) == 0;
        }
        if (a instanceof Date && e instanceof Date) {
            return ((Date) a).getTime() == ((Date) e).getTime();
        }
        return a.toString().equals(e.toString());
    }

    /** Order of two values, Integer.MIN_VALUE when they cannot be ordered. */
    static int order(Object actual, Object expected) {
        Object a = EntityStore.plain(actual);
        Object e = EntityStore.plain(expected);
        if (a == null || e == null) {
            return Integer.MIN_VALUE;
        }
        BigDecimal na = number(a);
        BigDecimal ne = number(e);
        if (na != null && ne != null) {
            return Integer.signum(na.compareTo(ne));
        }
        if (a instanceof Date && e instanceof Date) {
            return Long.signum(((Date) a).getTime() - ((Date) e).getTime());
        }
        if (a instanceof String && e instanceof String) {
            return Integer.signum(((String) a).compareTo((String) e));
        }
        return Integer.MIN_VALUE;
    }

    private static boolean bool(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue() != 0;
        }
        return "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) o);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
        }
        return text.append(')').toString();
    }

    /** A condition joined to another by and/or. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
