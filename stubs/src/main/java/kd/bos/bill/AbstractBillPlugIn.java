/*
 * Stand-in for the Cosmic platform class kd.bos.bill.AbstractBillPlugIn, written from this project's callers;
 * not Kingdee's code. The base of a bill's edit plug-ins: a form plug-in whose model is a bill.
 */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
