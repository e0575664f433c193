/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.control.LabelAp, written from this project's
 * callers; not Kingdee's code. The metadata of a label made at run time.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    public void setLabelStyle(String labelStyle) {
        put("labelStyle", labelStyle);
    }

    public void setLineHeight(String lineHeight) {
        put("lineHeight", lineHeight);
    }

    public void setTextAlign(String textAlign) {
        put("textAlign", textAlign);
    }
}
