/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.upgrade.WTCUpgradeService, written from this
 * project's callers; not Kingdee's code. An upgrade service: the host calls upgradeAction; isDeploy/addDeploy
 * keep which upgrade scripts have run, in the store entity "wtbs_upgradelog" (sqlfilename, service, deploytime).
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public abstract class WTCUpgradeService {

    private static final String LOG_ENTITY = "wtbs_upgradelog";

    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);

    /** Whether the script has run already. */
    public boolean isDeploy(String sqlFileName) {
        return EntityStore.count(LOG_ENTITY, new QFilter[]{new QFilter("sqlfilename", "=", sqlFileName)}) > 0;
    }

    /** Notes that the script has run. */
    public void addDeploy(String sqlFileName) {
        if (isDeploy(sqlFileName)) {
            return;
        }
        DynamicObject log = EntityStore.newObject(LOG_ENTITY);
        log.set("sqlfilename", sqlFileName);
        log.set("service", getClass().getName());
        log.set("deploytime", new Date());
        EntityStore.save(log);
    }
}
