/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.container.TabAp, written from this project's
 * callers; not Kingdee's code. The metadata of a tab made at run time (its items are TabPageAp).
 */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class TabAp extends ContainerAp {
}
