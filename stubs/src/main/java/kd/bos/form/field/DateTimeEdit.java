/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.DateTimeEdit, written from this project's callers;
 * not Kingdee's code. A date-and-time field.
 */
package kd.bos.form.field;

public class DateTimeEdit extends DateEdit {
}
