/*
 * Holds the parameters of a card-matching task request: who created it, the start and end dates to
 * match, the attendance file boids to include or exclude, the attached admin org ids, a version
 * string and detail rows of permission fields. It is a plain mutable bean: nothing checks that the
 * start date precedes the end date or that the include and exclude sets are disjoint. Every field
 * except the authorised-boid set stays null until its setter runs.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:取卡匹配任务请求
 */
public class CardMatchReqVo {
    /**
     * 创建人
     */
    private Long createUserId;

    /**
     * 匹配开始日期
     */
    private Date startDate;

    /**
     * 匹配结束日期
     */
    private Date endDate;

    /**
     * 考勤档案boids
     */
    private Set<Long> attFileIds;

    /**
     * 挂靠行政组织ids
     */
    private Set<Long> orgIds;

    /**
     * 排除的考勤档案boids
     */
    private Set<Long> exAttFileIds;

    /**
     * 版本号
     */
    private String version;

    /**
     * 任务明细（权限字段）
     */
    private List<Map<String, Object>> detail;

    /**
     * 有权限的考勤档案boids
     */
    private Set<Long> authAttFileBoIds = new HashSet<>(16);

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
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

    /**
     * Returns the stored set itself, which is null if never set, unlike the authorised-boid set.
     */
    public Set<Long> getAttFileIds() {
        return attFileIds;
    }

    public void setAttFileIds(Set<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Set<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Set<Long> getExAttFileIds() {
        return exAttFileIds;
    }

    public void setExAttFileIds(Set<Long> exAttFileIds) {
        this.exAttFileIds = exAttFileIds;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each detail row is a string-keyed map; the list is returned as stored, and is null if never
     * set.
     */
    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail;
    }

    /**
     * Returns the set created at construction, which is empty but never null, so callers add
     * authorised boids to this instance.
     */
    public Set<Long> getAuthAttFileBoIds() {
        return authAttFileBoIds;
    }
}
