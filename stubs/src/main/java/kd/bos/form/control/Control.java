/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.Control, written from this project's callers; not
 * Kingdee's code. A control of a form view, made by the view from the form's layout; its visible and enabled
 * state is kept by the view (IFormView.setVisible / setEnable).
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + key + ")";
    }
}
