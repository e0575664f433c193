/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.ListField, written from this project's
 * callers; not Kingdee's code. A field a list reads: its key in the list and the field (path) it is read from.
 */
package kd.bos.entity.datamodel;

public class ListField {

    private final String listFieldKey;
    private String fieldName;
    private String entityName;

    public ListField(String listFieldKey) {
        this.listFieldKey = listFieldKey;
        this.fieldName = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
