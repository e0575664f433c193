/*
 * Serializable holder for a count-limit check result: a description message plus the total quota
 * and what remains of it.
 */
package kd.wtc.wtpm.vo.mobile.suppleapply;

import java.io.Serializable;

public class MultipleCountLimitVo implements Serializable {
    private static final long serialVersionUID = 3176333897289706840L;

    /**
     * 超限信息
     */
    private String countLimitDesc;

    /**
     * 额度总量
     */
    private int limitCount = 0;

    /**
     * 剩余额度
     */
    private int remainCount = 0;

    public String getCountLimitDesc() {
        return countLimitDesc;
    }

    public void setCountLimitDesc(String countLimitDesc) {
        this.countLimitDesc = countLimitDesc;
    }

    /**
     * Both counts start at 0 and accept any int, including negatives; nothing here keeps
     * remainCount within limitCount.
     */
    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }
}
