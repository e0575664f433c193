/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult, written
 * from this project's callers; not Kingdee's code. The rows a data handler made.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;

import kd.bos.form.mcontrol.mobtable.MobTableRowData;

public class MobTableHandleResult {

    private List<MobTableRowData> mobTableRowDataList;

    public List<MobTableRowData> getMobTableRowDataList() {
        return mobTableRowDataList;
    }

    public void setMobTableRowDataList(List<MobTableRowData> mobTableRowDataList) {
        this.mobTableRowDataList = mobTableRowDataList;
    }
}
