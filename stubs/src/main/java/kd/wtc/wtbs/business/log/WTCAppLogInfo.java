/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.log.WTCAppLogInfo, written from this project's
 * callers; not Kingdee's code. One application operation-log entry.
 */
package kd.wtc.wtbs.business.log;

import java.io.Serializable;

public class WTCAppLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String opDescription;
    private final String appId;
    private final String entityNumber;
    private final String opKey;
    private final String clientIp;

    public WTCAppLogInfo(String opDescription, String appId, String entityNumber, String opKey, String clientIp) {
        this.opDescription = opDescription;
        this.appId = appId;
        this.entityNumber = entityNumber;
        this.opKey = opKey;
        this.clientIp = clientIp;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public String getAppId() {
        return appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getClientIp() {
        return clientIp;
    }
}
