/*
 * Stand-in for the Cosmic platform class kd.bos.mvc.form.FormDataModel, written from this project's callers;
 * not Kingdee's code. The data model of a dynamic form (see AbstractFormDataModel).
 */
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormLayout;

public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(String entityNumber, FormLayout layout) {
        super(entityNumber, layout);
    }
}
