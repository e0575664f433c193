/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.Page, written from this project's callers; not
 * Kingdee's code. One page of query results.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> listRecords = new ArrayList<>();
    private long total;

    public List<T> getListRecords() {
        return listRecords;
    }

    public void setListRecords(List<T> listRecords) {
        this.listRecords = listRecords;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
