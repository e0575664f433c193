/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.ComboEdit, written from this project's callers; not
 * Kingdee's code. A drop-down field.
 */
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
