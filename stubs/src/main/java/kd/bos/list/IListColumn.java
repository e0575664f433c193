/*
 * Stand-in for the Cosmic platform interface kd.bos.list.IListColumn, written from this project's callers; not
 * Kingdee's code. A column of a list.
 */
package kd.bos.list;

public interface IListColumn {

    String getKey();

    String getListFieldKey();

    String getFieldName();

    void setBlankFieldCanOrderAndFilter(boolean blankFieldCanOrderAndFilter);
}
