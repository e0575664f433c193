/*
 * Mutable bean for one organisation entry in that batch result, holding the organisation's name
 * and id, a list of related organisation ids and two person counts; each setter just overwrites
 * its field.
 */
package kd.wtc.wtpm.vo.mobile.suppleapply;

import java.io.Serializable;
import java.util.List;

public class MobileAdBatchOrgPersonItem implements Serializable {
    private static final long serialVersionUID = 4262428241324489279L;
    private String orgName;
    private long orgId;
    private List<Long> allOrgId;
    private long totalPerson;
    private long expPerson;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Unlike the parent's item getter, this returns null when no list was set, so callers must
     * check before iterating.
     */
    public List<Long> getAllOrgId() {
        return allOrgId;
    }

    public void setAllOrgId(List<Long> allOrgId) {
        this.allOrgId = allOrgId;
    }

    public long getTotalPerson() {
        return totalPerson;
    }

    public void setTotalPerson(long totalPerson) {
        this.totalPerson = totalPerson;
    }

    public long getExpPerson() {
        return expPerson;
    }

    public void setExpPerson(long expPerson) {
        this.expPerson = expPerson;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

}
