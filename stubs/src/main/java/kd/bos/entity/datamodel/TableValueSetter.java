/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.TableValueSetter, written from this project's
 * callers; not Kingdee's code. Values of new entry rows, by field; rows copy the values they are given.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        if (fields != null) {
            this.fields.addAll(Arrays.asList(fields));
        }
    }

    /** Adds a row with the values of the fields, in their order. */
    public TableValueSetter addRow(Object... values) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; values != null && i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
        return this;
    }

    /** Sets one value, adding the field and rows as needed. */
    public void set(String field, Object value, int rowIndex) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        while (rows.size() <= rowIndex) {
            rows.add(new HashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    /** Adds a field with its value in each row, adding rows as needed. */
    public void addField(String field, Object... values) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        for (int i = 0; values != null && i < values.length; i++) {
            set(field, values[i], i);
        }
    }

    public int getCount() {
        return rows.size();
    }

    public List<String> getFields() {
        return fields;
    }

    public Object getValue(String field, int rowIndex) {
        return rows.get(rowIndex).get(field);
    }
}
