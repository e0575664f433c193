/*
 * Tallies a bill task's outcome as Integer counters that all start at 0, grouped into totals,
 * successes, partial successes, partial failures, full failures and not-run counts, alongside a
 * task id and a list of BillTaskDetailVo. Only the five card counters have add methods for
 * accumulating; attendance-file counters and the two not-run counts change only through their
 * setters.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.List;

public class BillTaskResultVo{

    /**
     * Boxed Integer counters; a setter given null leaves a null that makes the matching add method
     * throw NullPointerException on unboxing.
     */
    private Integer totalAttFile = 0;
    private Integer totalCard = 0;
    private Integer successAttFile = 0;
    private Integer successCard = 0;
    private Integer partSuccessAttFile = 0;
    private Integer partSuccessCard = 0;
    private Integer partFailCard = 0;
    private Integer allFailAttFile = 0;
    private Integer allFailCard = 0;
    /**
     * 主任务未执行的考勤档案数
     */
    private Integer notRunAttFile = 0;

    /**
     * 主任务未执行的卡数
     */
    private Integer notRunCard = 0;

    /**
     * Null until set, unlike the counters, so readers of the list must handle null.
     */
    private List<BillTaskDetailVo> billTaskDetailVoList;

    /**
     * Boxed Long, so it stays null until setTaskId is called, unlike the primitive taskId in
     * BillTaskProcessVo.
     */
    private Long taskId;

    public Integer getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(Integer totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public Integer getTotalCard() {
        return totalCard;
    }

    public void setTotalCard(Integer totalCard) {
        this.totalCard = totalCard;
    }

    /**
     * Accumulates rather than replaces: with totalCard at 0, addTotalCard(3) then addTotalCard(2)
     * leaves 5. Passing null throws NullPointerException when unboxed, and a sum past
     * Integer.MAX_VALUE wraps to a negative value.
     */
    public void addTotalCard(Integer totalCard){
        this.totalCard = this.totalCard + totalCard;
    }

    public Integer getSuccessAttFile() {
        return successAttFile;
    }

    public void setSuccessAttFile(Integer successAttFile) {
        this.successAttFile = successAttFile;
    }

    public Integer getSuccessCard() {
        return successCard;
    }

    public void setSuccessCard(Integer successCard) {
        this.successCard = successCard;
    }

    /**
     * Adds to the running count, so calling it once per batch sums across batches;
     * setSuccessCard(0) resets it.
     */
    public void addSuccessCard(Integer successCard){
        this.successCard = this.successCard + successCard;
    }

    public Integer getPartSuccessAttFile() {
        return partSuccessAttFile;
    }

    public void setPartSuccessAttFile(Integer partSuccessAttFile) {
        this.partSuccessAttFile = partSuccessAttFile;
    }

    public Integer getPartSuccessCard() {
        return partSuccessCard;
    }

    public void setPartSuccessCard(Integer partSuccessCard) {
        this.partSuccessCard = partSuccessCard;
    }

    public void addPartSuccessCard(Integer partSuccessCard){
        this.partSuccessCard = this.partSuccessCard + partSuccessCard;
    }

    public Integer getPartFailCard() {
        return partFailCard;
    }

    public void setPartFailCard(Integer partFailCard) {
        this.partFailCard = partFailCard;
    }

    public void addPartFailCard(Integer partFailCard){
        this.partFailCard = this.partFailCard + partFailCard;
    }
    public Integer getAllFailAttFile() {
        return allFailAttFile;
    }

    public void setAllFailAttFile(Integer allFailAttFile) {
        this.allFailAttFile = allFailAttFile;
    }

    public Integer getAllFailCard() {
        return allFailCard;
    }

    public void setAllFailCard(Integer allFailCard) {
        this.allFailCard = allFailCard;
    }

    /**
     * Like the other card add methods, this one does no bounds check, so a negative argument
     * lowers the count.
     */
    public void addAllFailCard(Integer allFailCard){
        this.allFailCard = this.allFailCard + allFailCard;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public List<BillTaskDetailVo> getBillTaskDetailVoList() {
        return billTaskDetailVoList;
    }

    public void setBillTaskDetailVoList(List<BillTaskDetailVo> billTaskDetailVoList) {
        this.billTaskDetailVoList = billTaskDetailVoList;
    }

    public Integer getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(Integer notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    public Integer getNotRunCard() {
        return notRunCard;
    }

    public void setNotRunCard(Integer notRunCard) {
        this.notRunCard = notRunCard;
    }
}
