/*
 * Stand-in for the Cosmic platform interface kd.bos.algo.Row, written from this project's callers; not
 * Kingdee's code. One row of a DataSet.
 */
package kd.bos.algo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        return values.getString(field);
    }

    public Long getLong(String field) {
        return values.get(field) == null ? null : values.getLong(field);
    }

    public Date getDate(String field) {
        return values.getDate(field);
    }
}
