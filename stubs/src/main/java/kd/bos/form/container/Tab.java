/*
 * Stand-in for the Cosmic platform class kd.bos.form.container.Tab, written from this project's callers; not
 * Kingdee's code. A tab with the pages its layout lists. Activating a page from code makes the client switch
 * to it, which comes back to the server as a tab-selected event: the view posts it and the host fires it on
 * the tab's listeners once the current event is done.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.FormView;

public class Tab extends Container {

    private final List<Control> items = new ArrayList<>();
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    /** The tab's pages (TabPage controls), in layout order. */
    public List<Control> getItems() {
        return items;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void activeTab(String tabKey) {
        boolean isPage = false;
        for (Control item : items) {
            isPage |= item.getKey().equalsIgnoreCase(tabKey);
        }
        if (!isPage) {
            return;
        }
        currentTab = tabKey;
        if (getView() instanceof FormView) {
            ((FormView) getView()).postClientAction(() -> fireTabSelected(tabKey));
        }
    }

    /** The user (or the client after activeTab) selects a page. */
    public void fireTabSelected(String tabKey) {
        currentTab = tabKey;
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        for (TabSelectListener listener : new ArrayList<>(listeners)) {
            listener.tabSelected(event);
        }
    }
}
