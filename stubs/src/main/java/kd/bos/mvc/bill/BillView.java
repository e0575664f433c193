/*
 * Stand-in internals (not Kingdee's code): the view of a bill form (shown with a BillShowParameter), a form
 * view whose data model is a BillModel.
 */
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormHost;
import kd.bos.form.FormLayout;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(FormHost host, FormShowParameter showParameter, IFormView parentView, FormLayout layout) {
        super(host, showParameter, parentView, layout);
    }

    @Override
    protected AbstractFormDataModel createModel(FormLayout layout) {
        return new BillModel(layout.getEntity(), layout);
    }
}
