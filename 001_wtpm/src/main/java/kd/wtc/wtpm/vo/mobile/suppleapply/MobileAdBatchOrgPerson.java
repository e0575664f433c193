/*
 * Carries the result of a mobile batch supplementary-card lookup: a success count, a flag, and the
 * per-organisation items, all fixed at construction since there are no setters.
 */
package kd.wtc.wtpm.vo.mobile.suppleapply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 移动端批量补卡可选组织和人员
 */
public class MobileAdBatchOrgPerson implements Serializable {
    private static final long serialVersionUID = 4262428241324489279L;

    private int successPerson;
    private boolean moreLimit;
    private List<MobileAdBatchOrgPersonItem> items;

    public MobileAdBatchOrgPerson(int successPerson,boolean moreLimit,List<MobileAdBatchOrgPersonItem> items) {
        this.successPerson = successPerson;
        this.items = items;
        this.moreLimit = moreLimit;
    }

    public int getSuccessPerson() {
        return successPerson;
    }

    public List<MobileAdBatchOrgPersonItem> getItems() {
        // A null item list yields a fresh empty list that is not stored, so anything added to the
        // returned list is lost.
        return items==null?new ArrayList<>(16):items;
    }

    public boolean isMoreLimit() {
        return moreLimit;
    }
}
