/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.Label, written from this project's callers; not
 * Kingdee's code. A text label; keeps the text set.
 */
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
