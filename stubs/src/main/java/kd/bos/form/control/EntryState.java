/*
 * Stand-in for the state of a Cosmic entry grid or list grid, written from this project's callers; not
 * Kingdee's code. The focus row (for an entry it is the data model's current row of the entry), the selected
 * rows and, for a list, its page.
 */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;

public class EntryState {

    private final Control grid;
    private int focusRow;
    private int[] selectRows = new int[0];
    private int currentPageIndex = 1;
    private int pageRows = 100;

    public EntryState(Control grid) {
        this.grid = grid;
    }

    public int getFocusRow() {
        IDataModel model = model();
        return model == null ? focusRow : model.getEntryCurrentRowIndex(grid.getKey());
    }

    /** Selects one row and makes it the focus row. */
    public void selectRow(int row) {
        setFocusRow(row);
        selectRows = new int[]{row};
    }

    public void setFocusRow(int row) {
        focusRow = row;
        IDataModel model = model();
        if (model != null) {
            model.setEntryCurrentRowIndex(grid.getKey(), row);
        }
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void setSelectRows(int... rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
        if (selectRows.length > 0) {
            setFocusRow(selectRows[0]);
        }
    }

    /** The page a list shows, from 1. */
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getPageRows() {
        return pageRows;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }

    private IDataModel model() {
        return grid instanceof EntryGrid && grid.getView() != null ? grid.getView().getModel() : null;
    }
}
