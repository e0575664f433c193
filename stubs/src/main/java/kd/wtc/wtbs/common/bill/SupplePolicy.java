/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.bill.SupplePolicy, written from this project's callers;
 * not Kingdee's code. The supplementary-sign policy text of a reason.
 */
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;

public class SupplePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long policyId;
    private String policyContent;

    public SupplePolicy() {
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getPolicyContent() {
        return policyContent;
    }

    public void setPolicyContent(String policyContent) {
        this.policyContent = policyContent;
    }
}
