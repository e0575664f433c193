/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.container.TabPageAp, written from this project's
 * callers; not Kingdee's code. The metadata of a tab page made at run time.
 */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class TabPageAp extends ContainerAp {

    public void setParentId(String parentId) {
        put("parentId", parentId);
    }
}
