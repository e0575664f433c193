/*
 * Stand-in for the wtbs product SDK class kd.sdk.wtc.wtp.business.adplan.AdPlanRuleQuery, written from this
 * project's callers; not Kingdee's code. Asks for the supplementary-sign plan and rule of a file on a date.
 */
package kd.sdk.wtc.wtp.business.adplan;

import java.io.Serializable;
import java.util.Date;

public class AdPlanRuleQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoId;
    private Date adDate;

    public AdPlanRuleQuery() {
    }

    public AdPlanRuleQuery(Long attFileBoId, Date adDate) {
        this.attFileBoId = attFileBoId;
        this.adDate = adDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getAdDate() {
        return adDate;
    }

    public void setAdDate(Date adDate) {
        this.adDate = adDate;
    }
}
