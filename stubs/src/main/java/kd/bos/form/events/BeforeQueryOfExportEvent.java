/*
 * Stand-in for the Cosmic platform class kd.bos.form.events.BeforeQueryOfExportEvent, written from this
 * project's callers; not Kingdee's code. A list export is about to read its rows: the fields it selects.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeQueryOfExportEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String selectFields;

    public BeforeQueryOfExportEvent(Object source, String selectFields) {
        super(source);
        this.selectFields = selectFields;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }
}
