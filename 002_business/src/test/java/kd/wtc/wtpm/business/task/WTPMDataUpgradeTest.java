/*
 * Runs WTPMDataUpgrade with a punch-card device saved under the fixed id the test expects it to
 * handle. It then checks the one control-org use range row the task adds and the use org written
 * back onto the device.
 */
package kd.wtc.wtpm.business.task;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/** The data upgrade task presets the use range of the preset punch-card device. */
class WTPMDataUpgradeTest {

    /**
     * The device must be stored under exactly this id, which the range row is expected to carry
     * back as dataid.
     */
    private static final long PRESET_DEVICE = 1926981643164192768L;

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void upgradeTaskPresetsThePunchCardDeviceForTheRootOrg() {
        DynamicObject device = EntityStore.newObject("wtpm_punchcardequip");
        device.set("id", PRESET_DEVICE);
        device.set("number", "PRESET");
        EntityStore.save(device);

        new WTPMDataUpgrade().execute(RequestContext.get(), new HashMap<>());

        DynamicObject[] ranges = rows("bd_ctrlorgusereg");
        assertEquals(1, ranges.length);
        assertEquals("wtpm_punchcardequip", ranges[0].getString("entitynumber"));
        assertEquals("t_wtpm_punchcardequip", ranges[0].getString("tablename"));
        assertEquals("wtc", ranges[0].getString("dbkey"));
        assertEquals(PRESET_DEVICE, ranges[0].getLong("dataid"));
        // The same use org, 100000, is expected on the range row and on the device row.
        assertEquals(100000L, ranges[0].getLong("useorg"));
        assertEquals(100000L, rows("wtpm_punchcardequip")[0].getLong("useorg"));
    }
}
