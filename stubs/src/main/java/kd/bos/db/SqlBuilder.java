/*
 * Stand-in for the Cosmic platform class kd.bos.db.SqlBuilder, written from this project's callers; not
 * Kingdee's code. SQL text with its parameters.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... args) {
        sql.append(text);
        params.addAll(Arrays.asList(args));
        return this;
    }

    /** " field in (?, ?, ...)" with the values as parameters. */
    public SqlBuilder appendIn(String field, Object values) {
        List<Object> list = new ArrayList<>();
        if (values instanceof Collection) {
            list.addAll((Collection<?>) values);
        } else if (values instanceof Object[]) {
            list.addAll(Arrays.asList((Object[]) values));
        } else {
            list.add(values);
        }
        sql.append(' ').append(field).append(" in (");
        for (int i = 0; i < list.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        if (list.isEmpty()) {
            sql.append("null");
        }
        sql.append(')');
        params.addAll(list);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
