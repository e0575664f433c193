/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.MobTable, written from this project's
 * callers; not Kingdee's code. A mobile table with the columns its layout lists. packageData (run by the host
 * when the client asks for the rows) asks the listeners for a data handler and keeps the rows it makes.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTable extends Control {

    private final List<MobTableColumn> columns = new ArrayList<>();
    private final List<MobTablePackageDataHandlerListener> listeners = new ArrayList<>();
    private List<MobTableRowData> rows = new ArrayList<>();

    public List<MobTableColumn> getColumns() {
        return columns;
    }

    public void addMobTablePackageDataHandlerListener(MobTablePackageDataHandlerListener listener) {
        listeners.add(listener);
    }

    /** Fills the table: each listener's data handler makes rows; the last one's rows are kept. */
    public List<MobTableRowData> packageData() {
        for (MobTablePackageDataHandlerListener listener : new ArrayList<>(listeners)) {
            MobTablePackageDataHandlerEvent event = new MobTablePackageDataHandlerEvent(this);
            listener.beforePackageData(event);
            IMobTablePackageDataHandler handler = event.getMobTablePackageDataHandler();
            if (handler != null) {
                MobTableHandleResult result = handler.handleData(new MobTablePackageDataHandlerArgs(this, columns));
                rows = result == null || result.getMobTableRowDataList() == null
                        ? new ArrayList<>() : result.getMobTableRowDataList();
            }
        }
        return rows;
    }

    public List<MobTableRowData> getRows() {
        return rows;
    }
}
