/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.ListSelectedRow, written from this project's
 * callers; not Kingdee's code. A row picked in a list: its primary key (and bill number); rows are equal
 * when their keys are.
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.Objects;

public class ListSelectedRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object primaryKeyValue;
    private String billNo;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListSelectedRow
                && Objects.equals(primaryKeyValue, ((ListSelectedRow) other).primaryKeyValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(primaryKeyValue);
    }

    @Override
    public String toString() {
        return "ListSelectedRow(" + primaryKeyValue + ")";
    }
}
