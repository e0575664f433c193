/*
 * Stand-in for the Cosmic platform class kd.bos.form.MessageBoxOptions, written from this project's callers;
 * not Kingdee's code. The buttons of a confirmation.
 */
package kd.bos.form;

public enum MessageBoxOptions {
    OK,
    OKCancel,
    YesNo,
    YesNoCancel
}
