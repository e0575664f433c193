/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo, written from this
 * project's callers; not Kingdee's code. A leave bill cut along the shifts: its entries and their valid times.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VaBillWithTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long billId;
    private List<VaBillEntryEntityValidVo> entryEntities = new ArrayList<>();

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public List<VaBillEntryEntityValidVo> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<VaBillEntryEntityValidVo> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
