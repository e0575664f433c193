/*
 * Stand-in for the HR platform class kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin, written from this project's callers;
 * not Kingdee's code. The base of HR dynamic form plug-ins; it adds nothing the project relies on.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
