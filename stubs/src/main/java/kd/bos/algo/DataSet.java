/*
 * Stand-in for the Cosmic platform interface kd.bos.algo.DataSet, written from this project's callers; not
 * Kingdee's code. Rows read once, front to back.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {

    private final List<DynamicObject> rows;
    private int next;

    public DataSet(List<DynamicObject> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** This set's remaining rows followed by the other's. */
    public DataSet union(DataSet other) {
        List<DynamicObject> all = new ArrayList<>(rows.subList(next, rows.size()));
        all.addAll(other.rows.subList(other.next, other.rows.size()));
        return new DataSet(all);
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
