/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.SystemParamQueryUtil, written from this project's
 * callers; not Kingdee's code. Reads the bill system parameters from the store: the one "wtbs_billsystemparam" row
 * (fields accesstag, checksubmittype, supcountcaltype, systemdes, frozenaddsigncard, and per bill kind <key>range
 * / <key>unit, e.g. supplerange / suppleunit). Without a row or a field the platform defaults hold: access tag not
 * required, all-or-nothing submit ("1"), count by bill ("1"), description "1", frozen periods not blocking sign
 * cards, no date-range limit.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

public class SystemParamQueryUtil {

    /** The entity holding the bill system parameters. */
    public static final String ENTITY = "wtbs_billsystemparam";

    private SystemParamQueryUtil() {
    }

    public static BillSystemParam getBillSystemParam() {
        DynamicObject row = paramRow();
        BillSystemParam param = new BillSystemParam();
        param.setAccessTag(row != null && row.getBoolean("accesstag"));
        param.setCheckSubmitType(text(row, "checksubmittype", "1"));
        param.setSupCountCalType(text(row, "supcountcaltype", "1"));
        param.setSystemdes(text(row, "systemdes", "1"));
        param.setFrozenAddSignCard(row != null && row.getBoolean("frozenaddsigncard"));
        return param;
    }

    /** The date-range limit of the bill kind; null when none is set. */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum config) {
        DynamicObject row = paramRow();
        String unit = text(row, config.getKey() + "unit", null);
        if (unit == null || row.get(config.getKey() + "range") == null) {
            return null;
        }
        return new BillSystemParamRange(row.getInt(config.getKey() + "range"), unit);
    }

    /** Whether sign cards are blocked in a frozen (locked) attendance period. */
    public static boolean isFrozenAddSignCard() {
        return getBillSystemParam().isFrozenAddSignCard();
    }

    private static DynamicObject paramRow() {
        DynamicObject[] rows = EntityStore.load(ENTITY, new QFilter[0], "id", 1);
        return rows.length == 0 ? null : rows[0];
    }

    private static String text(DynamicObject row, String field, String defaultValue) {
        if (row == null) {
            return defaultValue;
        }
        String value = row.getString(field);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
