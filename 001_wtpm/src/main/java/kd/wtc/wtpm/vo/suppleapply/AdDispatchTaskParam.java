/*
 * Serializable parameters for dispatching a supplementary-card task: the class name to run, the
 * bill type, the target data ids and operation type, plus an optional job type, date range, a
 * synchronous flag and a flag for generating sign records. Callers either build it empty and fill
 * it through setters, or use the four-argument constructor and then set the rest.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.wtc.wtpm.enums.SignCardBillTypeEnum;

public class AdDispatchTaskParam implements Serializable {



    private static final long serialVersionUID = -6865180055803198157L;
    private String className;
    private SignCardBillTypeEnum billType;
    private Set<Long> dataIds;
    private String opType;
    private String jobType;

    private Date startDate;
    private Date endDate;

    /**
     * 是否同步执行
     */
    private boolean isSync;

    /**
     * 是否生成打卡记录
     */
    private boolean needGenSignCard = true;

    /**
     * Leaves all references null, isSync false and needGenSignCard true.
     */
    public AdDispatchTaskParam() {
    }

    /**
     * Fills only the four given fields; jobType and both dates remain null and the two flags keep
     * their defaults.
     */
    public AdDispatchTaskParam(String className, SignCardBillTypeEnum billType, Set<Long> dataIds, String opType) {
        this.className = className;
        this.billType = billType;
        this.dataIds = dataIds;
        this.opType = opType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public SignCardBillTypeEnum getBillType() {
        return billType;
    }

    public void setBillType(SignCardBillTypeEnum billType) {
        this.billType = billType;
    }

    public Set<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(Set<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * The field itself is named isSync, so the setter assigns it directly, and the getter follows
     * the JavaBean naming for booleans under the same name.
     */
    public void setSync(boolean sync) {
        isSync = sync;
    }

    public boolean isNeedGenSignCard() {
        return needGenSignCard;
    }

    public void setNeedGenSignCard(boolean needGenSignCard) {
        this.needGenSignCard = needGenSignCard;
    }

    /**
     * Builds a single-line text of every field; dataIds is printed in full through the set's own
     * toString, so a large id set makes a long string, and null fields print as null.
     */
    @Override
    public String toString() {
        return "AdDispatchTaskParam{" +
                "className='" + className + '\'' +
                ", billType=" + billType +
                ", dataIds=" + dataIds +
                ", opType='" + opType + '\'' +
                ", jobType='" + jobType + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", isSync=" + isSync +
                ", needGenSignCard=" + needGenSignCard +
                '}';
    }
}
