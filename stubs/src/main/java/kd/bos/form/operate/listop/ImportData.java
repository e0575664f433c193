/*
 * Stand-in for the Cosmic platform class kd.bos.form.operate.listop.ImportData, written from this project's
 * callers; not Kingdee's code. The import operation of a list; its parameter "plugins" lists the import
 * plug-ins (maps with "ClassName") the import runs.
 */
package kd.bos.form.operate.listop;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operate.FormOperate;

public class ImportData extends FormOperate {

    public ImportData(String operateKey, LocaleString operateName) {
        super(operateKey, operateName);
    }
}
