/*
 * Stand-in for the Cosmic platform interface kd.bos.list.IListView, written from this project's callers; not
 * Kingdee's code. A list page: a form view whose rows come from the store.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    /** The bill form (entity) the list shows. */
    String getBillFormId();
}
