/*
 * Stand-in for the Cosmic platform class kd.bos.entity.operate.Donothing, written from this project's callers;
 * not Kingdee's code. An operation with no effect on the data (the list operations the plug-ins handle
 * themselves); it carries the list's selected rows.
 */
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    private final ListSelectedRowCollection listSelectedData;

    public Donothing(String operateKey, LocaleString operateName, ListSelectedRowCollection listSelectedData) {
        super(operateKey, operateName);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
