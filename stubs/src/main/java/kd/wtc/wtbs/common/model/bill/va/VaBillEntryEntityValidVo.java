/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo, written from this
 * project's callers; not Kingdee's code. One leave entry and the times in it that are valid on the roster.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VaBillEntryEntityValidVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<VaEntryValidTimeVo> vaEntryValidTimeVoList = new ArrayList<>();

    public List<VaEntryValidTimeVo> getVaEntryValidTimeVoList() {
        return vaEntryValidTimeVoList;
    }

    public void setVaEntryValidTimeVoList(List<VaEntryValidTimeVo> vaEntryValidTimeVoList) {
        this.vaEntryValidTimeVoList = vaEntryValidTimeVoList;
    }
}
