/*
 * Stand-in for the Cosmic platform class kd.bos.mvc.list.ListDataProvider, written from this project's
 * callers; not Kingdee's code. Reads a list's rows from the store: whole objects of the list's entity that
 * meet its filters, in its order, one page at a time. The list view sets entity, filters, order and fields.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entityNumber;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderByExpr = "";
    private List<ListField> listFields = new ArrayList<>();

    public MainEntityType getEntityType() {
        return EntityStore.type(entityNumber);
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public String getOrderByExpr() {
        return orderByExpr;
    }

    public void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr == null ? "" : orderByExpr;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    /**
     * Rows start to start + limit of the list. Each is a copy of the stored object; a list field whose field
     * name differs from its key is also set under its key.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        List<QFilter> filters = new ArrayList<>();
        for (QFilter filter : qFilters) {
            if (filter != null) {
                filters.add(filter);
            }
        }
        DynamicObject[] all = EntityStore.load(entityNumber, filters.toArray(new QFilter[0]), orderByExpr, 0);
        DynamicObjectCollection rows = new DynamicObjectCollection(getEntityType(), null);
        for (int i = Math.max(0, start); i < all.length && (limit <= 0 || i < start + limit); i++) {
            DynamicObject row = all[i];
            for (ListField field : listFields) {
                String name = field.getFieldName();
                if (name != null && !name.equalsIgnoreCase(field.getListFieldKey())) {
                    List<Object> values = EntityStore.resolve(row, name, java.util.Collections.emptyMap());
                    row.set(field.getListFieldKey(), values.isEmpty() ? null : EntityStore.plain(values.get(0)));
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
