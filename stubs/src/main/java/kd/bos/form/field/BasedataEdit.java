/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.BasedataEdit, written from this project's callers;
 * not Kingdee's code. A base data field (F7): its base data entity is named in the form's layout. Clicking it
 * opens the pick list: the host fires beforeF7Select on the listeners and shows the list (see FormHost.F7).
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return listeners;
    }

    /** Opens the pick list of the field, at the current row of its entry. */
    public void click() {
        FormView view = (FormView) getView();
        view.getHost().showF7(view, getKey());
    }
}
