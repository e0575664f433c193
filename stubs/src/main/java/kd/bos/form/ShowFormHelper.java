/*
 * Stand-in for the Cosmic platform class kd.bos.form.ShowFormHelper, written from this project's callers; not
 * Kingdee's code. Builds the parameter of a base data list to pick rows from.
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** The form id of the platform's pick list. */
    public static final String LIST_F7_FORM = "bos_listf7";

    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String entityNumber, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(LIST_F7_FORM);
        parameter.setBillFormId(entityNumber);
        parameter.setLookUp(true);
        parameter.setMultiSelect(multiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
