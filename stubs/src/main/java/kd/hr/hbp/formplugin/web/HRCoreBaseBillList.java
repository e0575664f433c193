/*
 * Stand-in for the HR platform class kd.hr.hbp.formplugin.web.HRCoreBaseBillList, written from this project's callers;
 * not Kingdee's code. The base of HR bill list plug-ins; it adds nothing the project relies on.
 */
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRCoreBaseList {
}
