/*
 * Stand-in for the HR platform class kd.hr.hbp.formplugin.web.HRDataBaseEdit, written from this project's callers;
 * not Kingdee's code. The base of HR base data edit plug-ins; it adds nothing the project relies on.
 */
package kd.hr.hbp.formplugin.web;

public class HRDataBaseEdit extends HRCoreBaseBillEdit {
}
