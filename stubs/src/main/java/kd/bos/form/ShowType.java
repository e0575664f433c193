/*
 * Stand-in for the Cosmic platform class kd.bos.form.ShowType, written from this project's callers; not
 * Kingdee's code. How a shown form is placed on the client.
 */
package kd.bos.form;

public enum ShowType {
    Modal,
    Floating,
    InContainer,
    MainNewTabPage
}
