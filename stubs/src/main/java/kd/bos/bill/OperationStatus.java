/*
 * Stand-in for the Cosmic platform class kd.bos.bill.OperationStatus, written from this project's callers; not
 * Kingdee's code. The status a form is shown in.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
