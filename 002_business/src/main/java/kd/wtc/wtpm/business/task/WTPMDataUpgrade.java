/*
 * Data upgrade task that presets the usage range of the punch card equipment base data. It
 * supplies fixed job and schedule ids, and its parameterised process maps one preset record to
 * root_org and asks BaseDataAutoUpgradeService to write that range in the "wtc" database.
 */
package kd.wtc.wtpm.business.task;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.bd.service.BaseDataAutoUpgradeService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

public class WTPMDataUpgrade extends AbstractWtcTaskUpgrade{
    private static final Log LOG = LogFactory.getLog(WTPMDataUpgrade.class);

    @Override
    protected String getJobId() {
        return "45O4T+9QXIU8";
    }

    @Override
    protected String getScheduleId() {
        return "45O558B6JZ9O";
    }

    @Override
    protected boolean process() {
        // The parameterless variant does no work and reports success.
        return true;
    }

    private static final Long root_org = 100000L;
    private static final String dbKey = "wtc";

    @Override
    protected boolean process(Map<String, Object> params) {
        LOG.info("WTPMDataUpgradeTask start process...");

        // 考勤机使用范围预置数据
        Map<Long, Long> punchCardEquipOrgMap = Maps.newHashMapWithExpectedSize(2);
        // One preset equipment record is mapped to root_org; more records would be added to this
        // same map.
        punchCardEquipOrgMap.put(1926981643164192768L, root_org);
        BaseDataAutoUpgradeService service = new BaseDataAutoUpgradeService();
        // Passes the entity name, its table, the record-to-org map and a false flag in one call;
        // the method returns true whatever that call does.
        service.presetCtrlOrgUseRangData(dbKey, "wtpm_punchcardequip", "t_wtpm_punchcardequip", punchCardEquipOrgMap, false);

        LOG.info("WTPMDataUpgradeTask end ...");
        return true;
    }
}
