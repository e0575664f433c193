/*
 * Stand-in for the HR platform class kd.hr.hbp.formplugin.web.HRCoreBaseList, written from this project's callers;
 * not Kingdee's code. The base of HR list plug-ins; it adds nothing the project relies on.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseList extends AbstractListPlugin {
}
