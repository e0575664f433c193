/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.control.VectorAp, written from this project's
 * callers; not Kingdee's code. The metadata of an icon made at run time.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    public void setfontClass(String fontClass) {
        put("fontClass", fontClass);
    }
}
