/*
 * Stand-in for the HR platform class kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit, written from this project's callers;
 * not Kingdee's code. The base of HR bill edit plug-ins; it adds nothing the project relies on.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRCoreBaseBillEdit extends AbstractBillPlugIn {
}
