/*
 * Stand-in for the Cosmic platform class kd.bos.form.plugin.AbstractMobFormPlugin, written from this project's
 * callers; not Kingdee's code. The base of mobile form plug-ins (the same events as a form plug-in).
 */
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
