/*
 * Stand-in for the Cosmic platform class kd.bos.bill.BillShowParameter, written from this project's callers; not
 * Kingdee's code. Shows a bill: new when it has no pk id, the stored bill of that id otherwise.
 */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The bill status set, or ADDNEW for a bill without pk id and EDIT for a stored one. */
    public BillOperationStatus getBillStatus() {
        if (billStatus != null) {
            return billStatus;
        }
        return pkId == null || Long.valueOf(0L).equals(pkId) ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        super.setStatus(billStatus == null ? null : OperationStatus.valueOf(billStatus.name()));
    }

    @Override
    public void setStatus(OperationStatus status) {
        super.setStatus(status);
        this.billStatus = status == null ? null : BillOperationStatus.valueOf(status.name());
    }

    @Override
    public OperationStatus getStatus() {
        return OperationStatus.valueOf(getBillStatus().name());
    }
}
