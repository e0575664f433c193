/*
 * Wraps a DynamicObject with an optional sign date and an int count; the one-argument and
 * no-argument constructors leave signDate null.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class SupQuotaPoolVo {

    private DynamicObject supQuotaPool;

    private Date signDate;

    private int count = 0;

    public SupQuotaPoolVo() {
    }

    public SupQuotaPoolVo(DynamicObject supQuotaPool, Date signDate) {
        this.supQuotaPool = supQuotaPool;
        this.signDate = signDate;
    }

    public SupQuotaPoolVo(DynamicObject supQuotaPool) {
        this.supQuotaPool = supQuotaPool;
    }

    public DynamicObject getSupQuotaPool() {
        return supQuotaPool;
    }

    public void setSupQuotaPool(DynamicObject supQuotaPool) {
        this.supQuotaPool = supQuotaPool;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public int getCount() {
        return count;
    }

    /**
     * Increments count by one from its starting value of 0 in every constructor; the increment is
     * not synchronized, so concurrent callers can lose updates.
     */
    public void addCount() {
        this.count++;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
