/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.EntryData, written from this project's callers;
 * not Kingdee's code. The rows an entry grid shows.
 */
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {

    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
