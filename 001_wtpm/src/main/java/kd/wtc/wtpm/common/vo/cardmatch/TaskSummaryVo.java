/*
 * Collects the outcome of one task run: a status string that starts as "SUCCESS", a message, and
 * four sets each for attendance person IDs and attendance file record IDs, covering all,
 * succeeded, failed and not-run entries. Each default set is wrapped with
 * Collections.synchronizedSet, so several threads can add IDs to one summary through the getters.
 * The getters hand out the live sets, not copies, so callers fill them in place.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TaskSummaryVo {
    /**
     * 本次任务状态
     */
    private String status="SUCCESS";
    /**
     * 本次任务状态描述
     */
    private String message;
    /**
     * 本次任务的考勤人员ids
     */
    private Set<Long> attPersonIds = Collections.synchronizedSet(new HashSet<>(16));
    /**
     * 本次任务的考勤人员成功ids
     */
    private Set<Long> successAttPersonIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * 本次任务的考勤人员失败ids
     */
    private Set<Long> failAttPersonIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * 本次任务的考勤人员无需处理ids
     */
    private Set<Long> noRunAttPersonIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * 本次任务的考勤档案记录id
     */
    private Set<Long> attFileBoIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * 本次任务的考勤档案记录成功ids
     */
    private Set<Long> successAttFileBoIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * 本次任务的考勤档案记录失败ids
     */
    private Set<Long> failAttFileBoIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * 本次任务的考勤档案记录无需处理ids
     */
    private Set<Long> noRunAttFileBoIds = Collections.synchronizedSet(new HashSet<>(16));

    /**
     * Holds "SUCCESS" on a new instance until setStatus replaces it.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Single add, remove and contains calls on the returned set are synchronized, but iterating it
     * across threads needs a synchronized block on the set itself.
     */
    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    /**
     * Stores the given set as is in place of the synchronized default, so later additions go into
     * the caller's instance with whatever locking it has.
     */
    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Set<Long> getSuccessAttFileBoIds() {
        return successAttFileBoIds;
    }

    public void setSuccessAttFileBoIds(Set<Long> successAttFileBoIds) {
        this.successAttFileBoIds = successAttFileBoIds;
    }

    public Set<Long> getFailAttFileBoIds() {
        return failAttFileBoIds;
    }

    public void setFailAttFileBoIds(Set<Long> failAttFileBoIds) {
        this.failAttFileBoIds = failAttFileBoIds;
    }

    public Set<Long> getAttPersonIds() {
        return attPersonIds;
    }

    public void setAttPersonIds(Set<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    public Set<Long> getSuccessAttPersonIds() {
        return successAttPersonIds;
    }

    public void setSuccessAttPersonIds(Set<Long> successAttPersonIds) {
        this.successAttPersonIds = successAttPersonIds;
    }

    public Set<Long> getFailAttPersonIds() {
        return failAttPersonIds;
    }

    public void setFailAttPersonIds(Set<Long> failAttPersonIds) {
        this.failAttPersonIds = failAttPersonIds;
    }

    public Set<Long> getNoRunAttPersonIds() {
        return noRunAttPersonIds;
    }

    public void setNoRunAttPersonIds(Set<Long> noRunAttPersonIds) {
        this.noRunAttPersonIds = noRunAttPersonIds;
    }

    public Set<Long> getNoRunAttFileBoIds() {
        return noRunAttFileBoIds;
    }

    public void setNoRunAttFileBoIds(Set<Long> noRunAttFileBoIds) {
        this.noRunAttFileBoIds = noRunAttFileBoIds;
    }
}
