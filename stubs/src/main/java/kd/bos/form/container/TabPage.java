/*
 * Stand-in for the Cosmic platform class kd.bos.form.container.TabPage, written from this project's callers;
 * not Kingdee's code. A page of a tab; keeps its text.
 */
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    private LocaleString text;

    public LocaleString getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text;
    }
}
