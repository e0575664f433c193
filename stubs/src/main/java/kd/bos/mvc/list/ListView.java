/*
 * Stand-in for the Cosmic platform class kd.bos.mvc.list.ListView, written from this project's callers; not
 * Kingdee's code. The view of a list (shown with a ListShowParameter): rows of the bill form's entity from
 * the store, read by FormHost.refreshList with the list's filters and its plug-ins' (setFilter), through its
 * data provider; its grid "billlistap", columns (the bill form's layout, @columns), selected and focus rows.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormLayout;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    public static final String BILL_LIST = "billlistap";

    private final String billFormId;
    private final FormLayout billLayout;
    private final List<IListColumn> columns = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<QFilter> searchFilters = new ArrayList<>();
    private final Map<String, String> formattedValues = new HashMap<>();
    private DynamicObjectCollection currentRows = new DynamicObjectCollection();
    private ListDataProvider provider;
    private int focusRow = -1;

    public ListView(FormHost host, FormShowParameter showParameter, IFormView parentView) {
        super(host, showParameter, parentView, FormLayout.of(showParameter.getFormId()));
        String bill = showParameter instanceof ListShowParameter
                ? ((ListShowParameter) showParameter).getBillFormId() : null;
        this.billFormId = bill == null ? showParameter.getFormId() : bill;
        this.billLayout = FormLayout.of(billFormId);
        if (getControl(BILL_LIST) == null) {
            register(BILL_LIST, new BillList());
        }
        for (String column : billLayout.getColumns()) {
            ListColumn listColumn = new ListColumn();
            listColumn.setKey(column);
            listColumn.setListFieldKey(column);
            listColumn.setFieldName(column);
            columns.add(listColumn);
        }
    }

    /** The list form's id (the entity of the rows is getEntityTypeId). */
    @Override
    public String getEntityId() {
        return getFormShowParameter().getFormId();
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    /** The entity of the list's rows. */
    public String getEntityTypeId() {
        return billLayout.getEntity();
    }

    public ListShowParameter getListShowParameter() {
        FormShowParameter parameter = getFormShowParameter();
        return parameter instanceof ListShowParameter ? (ListShowParameter) parameter : null;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects rows of the current page (by index), the first becoming the focus row. */
    public void selectRows(int... rows) {
        selectedRows.clear();
        for (int row : rows) {
            DynamicObject data = currentRows.get(row);
            ListSelectedRow selected = new ListSelectedRow(data.getPkValue());
            selected.setBillNo(data.getString("billno"));
            selectedRows.add(selected);
        }
        focusRow = rows.length > 0 ? rows[0] : -1;
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public void refresh() {
        getHost().refreshList(this);
    }

    public int getFocusRow() {
        return focusRow;
    }

    /** The key of the focus row, or null. */
    public Object getFocusRowPkId() {
        return focusRow >= 0 && focusRow < currentRows.size() ? currentRows.get(focusRow).getPkValue() : null;
    }

    public BillList getBillList() {
        return getControl(BILL_LIST);
    }

    public List<IListColumn> getColumns() {
        return columns;
    }

    public List<QFilter> getSearchFilters() {
        return searchFilters;
    }

    public ListDataProvider getProvider() {
        return provider;
    }

    public void setProvider(ListDataProvider provider) {
        this.provider = provider;
    }

    /** The rows of the current page, as last read. */
    public DynamicObjectCollection getCurrentRows() {
        return currentRows;
    }

    public void setCurrentRows(DynamicObjectCollection currentRows) {
        this.currentRows = currentRows;
        formattedValues.clear();
    }

    /** The text a plug-in gave a cell in packageData, or null. */
    public String getFormattedValue(int row, String columnKey) {
        return formattedValues.get(row + "#" + columnKey);
    }

    public void setFormattedValue(int row, String columnKey, String value) {
        formattedValues.put(row + "#" + columnKey, value);
    }
}
