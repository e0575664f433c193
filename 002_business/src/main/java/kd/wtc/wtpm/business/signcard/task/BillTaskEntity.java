/*
 * Holds the state of one bill-type task run: the main and sub task ids, a task category, the time
 * the subtask started running, its task details, a statistics object for the subtask and its
 * exception details. The ids are primitive longs and read 0 when never set, while the other fields
 * read null.
 */
package kd.wtc.wtpm.business.signcard.task;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtpm.vo.suppleapply.BillExDetailVo;
import kd.wtc.wtpm.vo.suppleapply.BillSubTaskVo;

/**
 * 申请单类任务对象
 */
public class BillTaskEntity {
    /**
     * 主任务id
     */
    private long taskId;

    /**
     * 子任务id
     */
    private long subTaskId;

    /**
     * 任务类别
     */
    private String taskCategory;

    /**
     * 子任务开始执行时间
     */
    private Date startDate;

    /**
     * 任务明细
     */
    private List<WTCCalTaskDetailEntity> billApplyTaskDetailList;

    /**
     * 子任务统计
     */
    private BillSubTaskVo billSubTaskVo;

    /**
     * 异常明细
     */
    private List<BillExDetailVo> billExDetailVoList;

    /**
     * As a primitive, this returns 0 rather than null when never set, so 0 cannot be told apart
     * from an unset id.
     */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Returns the list as stored, with no copy and null if never set, so edits made by callers
     * change this task's details.
     */
    public List<WTCCalTaskDetailEntity> getBillApplyTaskDetailList() {
        return billApplyTaskDetailList;
    }

    public void setBillApplyTaskDetailList(List<WTCCalTaskDetailEntity> billApplyTaskDetailList) {
        this.billApplyTaskDetailList = billApplyTaskDetailList;
    }

    /**
     * This is null until set, so code updating the statistics must assign it first.
     */
    public BillSubTaskVo getBillSubTaskVo() {
        return billSubTaskVo;
    }

    public void setBillSubTaskVo(BillSubTaskVo billSubTaskVo) {
        this.billSubTaskVo = billSubTaskVo;
    }

    /**
     * Returns the stored list itself, null if never set; callers appending exceptions need it set
     * first.
     */
    public List<BillExDetailVo> getBillExDetailVoList() {
        return billExDetailVoList;
    }

    public void setBillExDetailVoList(List<BillExDetailVo> billExDetailVoList) {
        this.billExDetailVoList = billExDetailVoList;
    }
}
