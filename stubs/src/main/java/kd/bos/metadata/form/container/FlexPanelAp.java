/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.container.FlexPanelAp, written from this
 * project's callers; not Kingdee's code. The metadata of a flex panel made at run time.
 */
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ContainerAp;

public class FlexPanelAp extends ContainerAp {

    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setJustifyContent(String justifyContent) {
        put("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        put("alignItems", alignItems);
    }

    public void setClickable(boolean clickable) {
        put("clickable", clickable);
    }

    public void setHeight(LocaleString height) {
        put("height", height);
    }

    public void setZIndex(int zIndex) {
        put("zIndex", zIndex);
    }
}
