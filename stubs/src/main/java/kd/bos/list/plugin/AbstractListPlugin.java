/*
 * Stand-in for the Cosmic platform class kd.bos.list.plugin.AbstractListPlugin, written from this project's
 * callers; not Kingdee's code. The base of list plug-ins: the list events as empty methods and the list's
 * selected and focused rows.
 */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.MultiFieldsSortEvent;
import kd.bos.mvc.list.ListView;

public class AbstractListPlugin extends AbstractFormPlugin {

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    /** The primary key of the list's focus row, or null. */
    public Object getFocusRowPkId() {
        return ((ListView) getView()).getFocusRowPkId();
    }

    public void setFilter(SetFilterEvent event) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void beforePackageData(BeforePackageDataEvent event) {
    }

    public void packageData(PackageDataEvent event) {
    }

    public void setEnableCustomSum(EnableCustomSumEvent event) {
    }

    public void setMultiSortFields(MultiFieldsSortEvent event) {
    }

    public void listRowClick(ListRowClickEvent event) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void beforeShowBill(BeforeShowBillFormEvent event) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void beforeQueryOfExport(BeforeQueryOfExportEvent event) {
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent event) {
    }
}
