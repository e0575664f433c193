/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.sign.CheckCardEntry, written from this project's
 * callers; not Kingdee's code. One punch of a check card.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.time.LocalDateTime;

public class CheckCardEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDateTime checkPoint;
    private LocalDateTime checkPointUtc;
    private Long pointDesc;
    private String pointTag;
    private String accessTag;
    private Long deviceId;
    private Long source;
    private Long timeZoneId;
    private Long signCardId;
    private String presetBiz1;
    private String presetBiz2;

    public LocalDateTime getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(LocalDateTime checkPoint) {
        this.checkPoint = checkPoint;
    }

    public LocalDateTime getCheckPointUtc() {
        return checkPointUtc;
    }

    public void setCheckPointUtc(LocalDateTime checkPointUtc) {
        this.checkPointUtc = checkPointUtc;
    }

    public Long getPointDesc() {
        return pointDesc;
    }

    public void setPointDesc(Long pointDesc) {
        this.pointDesc = pointDesc;
    }

    public String getPointTag() {
        return pointTag;
    }

    public void setPointTag(String pointTag) {
        this.pointTag = pointTag;
    }

    public String getAccessTag() {
        return accessTag;
    }

    public void setAccessTag(String accessTag) {
        this.accessTag = accessTag;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getSource() {
        return source;
    }

    public void setSource(Long source) {
        this.source = source;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(Long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public Long getSignCardId() {
        return signCardId;
    }

    public void setSignCardId(Long signCardId) {
        this.signCardId = signCardId;
    }

    public String getPresetBiz1() {
        return presetBiz1;
    }

    public void setPresetBiz1(String presetBiz1) {
        this.presetBiz1 = presetBiz1;
    }

    public String getPresetBiz2() {
        return presetBiz2;
    }

    public void setPresetBiz2(String presetBiz2) {
        this.presetBiz2 = presetBiz2;
    }
}
