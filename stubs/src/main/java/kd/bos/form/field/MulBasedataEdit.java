/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.MulBasedataEdit, written from this project's
 * callers; not Kingdee's code. A multi-select base data field: its value is a collection of rows, each holding
 * one picked object as "fbasedataid".
 */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
