/*
 * Stand-in for the Cosmic platform class kd.bos.bd.service.BaseDataAutoUpgradeService, written from this
 * project's callers; not Kingdee's code. Presets the use range of preset base data: each data is controlled by
 * and used in the given org. In the store: the base data itself (its entity, if it is there) gets that org as
 * "createorg" and "useorg", and the use range is kept in the entity "bd_ctrlorgusereg" (entitynumber,
 * tablename, dbkey, dataid, ctrlorg, useorg).
 */
package kd.bos.bd.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BaseDataAutoUpgradeService {

    private static final Log LOG = LogFactory.getLog(BaseDataAutoUpgradeService.class);

    private static final String USE_REG_ENTITY = "bd_ctrlorgusereg";

    /**
     * @param dbKey        the database of the base data
     * @param entityNumber the base data entity
     * @param tableName    its table
     * @param dataCtrlOrgs base data id to the org that controls and uses it
     * @param cover        true: the preset replaces the data's existing use range; false: it is added where the
     *                     data is not registered for that org yet
     */
    public void presetCtrlOrgUseRangData(String dbKey, String entityNumber, String tableName,
                                         Map<Long, Long> dataCtrlOrgs, boolean cover) {
        if (dataCtrlOrgs == null || dataCtrlOrgs.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, Long> entry : dataCtrlOrgs.entrySet()) {
            Long dataId = entry.getKey();
            Long orgId = entry.getValue();
            if (dataId == null || orgId == null) {
                continue;
            }
            QFilter ofData = new QFilter("entitynumber", "=", entityNumber).and("dataid", "=", dataId);
            if (cover) {
                EntityStore.delete(USE_REG_ENTITY, new QFilter[]{ofData});
            }
            QFilter ofOrg = new QFilter("entitynumber", "=", entityNumber).and("dataid", "=", dataId)
                    .and("useorg", "=", orgId);
            if (EntityStore.count(USE_REG_ENTITY, new QFilter[]{ofOrg}) == 0) {
                DynamicObject reg = EntityStore.newObject(USE_REG_ENTITY);
                reg.set("entitynumber", entityNumber);
                reg.set("tablename", tableName);
                reg.set("dbkey", dbKey);
                reg.set("dataid", dataId);
                reg.set("ctrlorg", orgId);
                reg.set("useorg", orgId);
                EntityStore.save(reg);
            }
            DynamicObject data = EntityStore.loadReference(entityNumber, dataId);
            if (data != null) {
                data.set("createorg", orgId);
                data.set("useorg", orgId);
                EntityStore.save(data);
            }
            LOG.info("BaseDataAutoUpgradeService: {} {} preset for org {}", entityNumber, dataId, orgId);
        }
    }
}
