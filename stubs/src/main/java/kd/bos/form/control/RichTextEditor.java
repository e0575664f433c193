/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.RichTextEditor, written from this project's
 * callers; not Kingdee's code. A rich text box; keeps the text set.
 */
package kd.bos.form.control;

public class RichTextEditor extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
