/*
 * Stand-in for the Cosmic platform class kd.bos.form.StyleCss, written from this project's callers; not
 * Kingdee's code. The size a shown form is given.
 */
package kd.bos.form;

import java.io.Serializable;

public class StyleCss implements Serializable {

    private static final long serialVersionUID = 1L;

    private String width;
    private String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
