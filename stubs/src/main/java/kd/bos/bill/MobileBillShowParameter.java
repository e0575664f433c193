/*
 * Stand-in for the Cosmic platform class kd.bos.bill.MobileBillShowParameter, written from this project's
 * callers; not Kingdee's code. Shows a bill on the mobile client.
 */
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;
}
