/*
 * Stand-in for the Cosmic platform class kd.bos.mvc.bill.BillModel, written from this project's callers; not
 * Kingdee's code. The data model of a bill (see AbstractFormDataModel).
 */
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormLayout;

public class BillModel extends AbstractFormDataModel {

    public BillModel(String entityNumber, FormLayout layout) {
        super(entityNumber, layout);
    }
}
