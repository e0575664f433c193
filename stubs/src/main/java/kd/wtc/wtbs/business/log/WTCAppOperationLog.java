/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.log.WTCAppOperationLog, written from this
 * project's callers; not Kingdee's code. Writes an operation-log entry to the store entity "bos_operationlog"
 * (fields opdescription, appid, entitynumber, opname, clientip, user, time).
 */
package kd.wtc.wtbs.business.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class WTCAppOperationLog {

    /** The store entity the log entries go to. */
    public static final String ENTITY = "bos_operationlog";

    private WTCAppOperationLog() {
    }

    public static void addOperateLog(WTCAppLogInfo logInfo) {
        if (logInfo == null) {
            return;
        }
        DynamicObject log = EntityStore.newObject(ENTITY);
        log.set("opdescription", logInfo.getOpDescription());
        log.set("appid", logInfo.getAppId());
        log.set("entitynumber", logInfo.getEntityNumber());
        log.set("opname", logInfo.getOpKey());
        log.set("clientip", logInfo.getClientIp());
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("time", new Date());
        EntityStore.save(log);
    }
}
