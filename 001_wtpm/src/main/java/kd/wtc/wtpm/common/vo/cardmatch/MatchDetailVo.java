/*
 * Describes one matching-task detail, one per attendance person's file: the attendance org, the
 * file id and boid, the person, the main and sub task ids, the actual matching date range and the
 * match status. All fields are boxed or object types, so each reads null until its setter is
 * called.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.util.Date;

import kd.wtc.wtpm.enums.MatchStatusEnum;

/**
 * Description:匹配任务明细（每个考勤人员的考勤档案一条）
 */
public class MatchDetailVo {
    /**
     * 考勤组织
     */
    private Long orgId;

    /**
     * 考勤档案id
     */
    private Long attFileId;

    /**
     * 考勤档案boid
     */
    private Long attFileBoId;

    /**
     * 考勤人员id
     */
    private Long attPersonId;

    /**
     * 主任务id
     */
    private Long taskId;

    /**
     * 子任务id
     */
    private Long subTaskId;

    /**
     * 实际匹配开始日期
     */
    private Date startDate;

    /**
     * 实际匹配结束日期
     */
    private Date endDate;

    /**
     * 匹配状态
     */
    private MatchStatusEnum matchStatusEnum;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    /**
     * The boid is held apart from the file id; nothing here derives one from the other, so callers
     * must set both.
     */
    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    /**
     * This range is stored separately from the request's dates, and this class does not tie the
     * two together.
     */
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

    /**
     * This is null until set, so callers reading it before matching must handle the missing
     * status.
     */
    public MatchStatusEnum getMatchStatusEnum() {
        return matchStatusEnum;
    }

    public void setMatchStatusEnum(MatchStatusEnum matchStatusEnum) {
        this.matchStatusEnum = matchStatusEnum;
    }
}
