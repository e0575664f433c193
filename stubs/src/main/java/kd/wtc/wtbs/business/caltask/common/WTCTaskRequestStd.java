/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd, written from this
 * project's callers; not Kingdee's code. A calculation-task request: who, when, from where, the task
 * parameters its sub-tasks read and the details (one map per attendance file) it is sharded by.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

public class WTCTaskRequestStd extends WTCTaskRequest {

    private static final long serialVersionUID = 1L;

    private String version;
    private String appId;
    private long creatorId;
    private String source;
    private boolean trial;
    private Date startDate;
    private Date endDate;
    private int timeoutInSecond;
    private Map<String, Object> params = new HashMap<>();
    private List<Map<String, Object>> detail = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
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

    public int getTimeoutInSecond() {
        return timeoutInSecond;
    }

    public void setTimeoutInSecond(int timeoutInSecond) {
        this.timeoutInSecond = timeoutInSecond;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail == null ? new ArrayList<>() : detail;
    }
}
