/*
 * Stand-in for the Cosmic platform class kd.bos.form.container.Container, written from this project's callers;
 * not Kingdee's code. A panel; keeps whether it is collapsed.
 */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    private boolean collapse;

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
