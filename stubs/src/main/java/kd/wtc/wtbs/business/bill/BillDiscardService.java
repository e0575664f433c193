/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.bill.BillDiscardService, written from this
 * project's callers; not Kingdee's code. Discards (billstatus "F") the bills of an entity that belong to the
 * given attendance files ("attfile" = the file's boid, or "attfilebasef7" = one of its versions).
 */
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BillDiscardService {

    /** The bill status of a discarded bill. */
    public static final String DISCARDED = "F";

    private static final BillDiscardService INSTANCE = new BillDiscardService();

    public static BillDiscardService getInstance() {
        return INSTANCE;
    }

    /** Discards the not yet discarded bills of the attendance files; returns how many were discarded. */
    public int discardBill(List<Long> attFileIds, String entityNumber) {
        if (attFileIds == null || attFileIds.isEmpty() || entityNumber == null) {
            return 0;
        }
        QFilter ofFiles = new QFilter("attfile", "in", attFileIds).or("attfilebasef7", "in", attFileIds);
        QFilter notDiscarded = new QFilter("billstatus", "!=", DISCARDED);
        DynamicObject[] bills = EntityStore.load(entityNumber, new QFilter[]{ofFiles, notDiscarded}, null, -1);
        for (DynamicObject bill : bills) {
            bill.set("billstatus", DISCARDED);
            EntityStore.save(bill);
        }
        return bills.length;
    }
}
