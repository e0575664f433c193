/*
 * Stand-in for the Cosmic platform class kd.bos.list.BillList, written from this project's callers; not
 * Kingdee's code. The grid of a list view: its page, cell styles; refresh reads the rows again.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryState;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final EntryState entryState = new EntryState(this);
    private final List<CellStyle> cellStyles = new ArrayList<>();

    public EntryState getEntryState() {
        return entryState;
    }

    public void refresh() {
        if (getView() instanceof ListView) {
            ((ListView) getView()).refresh();
        }
    }

    public void clearSelection() {
        if (getView() instanceof ListView) {
            ((ListView) getView()).clearSelection();
        }
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
