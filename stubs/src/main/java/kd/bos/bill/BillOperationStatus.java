/*
 * Stand-in for the Cosmic platform class kd.bos.bill.BillOperationStatus, written from this project's callers;
 * not Kingdee's code. The status a bill is shown in.
 */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
