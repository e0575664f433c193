/*
 * Saves sign-card bills and list rows into a cleared entity store and checks the two SupSignHelper
 * queries against them. The first looks a bill up by id; the second lists the signs of each file
 * inside a date range and a set of bill statuses. Each bill comes from saveBill, which ties it to
 * one file and one signing date. The expected count can therefore be worked out from the statuses
 * and dates alone.
 */
package kd.wtc.wtpm.business.signcard.supplyapply.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtpm.vo.suppleapply.SupSignCount;

/**
 * The supplementary-sign queries through the stand-in store: what the code saved is found, what its filters
 * leave out is not.
 */
class SupSignHelperTest {

    /**
     * The single file every saved bill and list row belongs to; the count query is asked for this
     * file only.
     */
    private static final long FILE = 7001L;

    @BeforeEach
    void clearStore() {
        EntityStore.clear();
    }

    /**
     * A day of one fixed month at 09:00 in the system zone, so sign dates and range bounds differ
     * only by whole days.
     */
    private static Date day(int dayOfMonth) {
        return Date.from(LocalDate.of(2026, 11, dayOfMonth).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Builds and saves a bill of the given entity with one entry row and returns the id the save
     * assigned. signDate may be null when the dates are kept elsewhere, as for the batch bills
     * below.
     */
    private static long saveBill(String entity, String status, Date signDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("billstatus", status);
        bill.set("attfile", FILE);
        bill.getDynamicObjectCollection("entryentity").addNew().set("signdate", signDate);
        helper.saveOne(bill);
        return bill.getLong("id");
    }

    @Test
    void billIsFoundByIdAndOthersAreNot() {
        long saved = saveBill("wtpm_supsignpc", "C", day(10));
        saveBill("wtpm_supsignpc", "C", day(11));

        DynamicObject found = SupSignHelper.querySupSignBillById(saved);
        assertEquals(saved, found.getLong("id"));
        assertEquals(1, found.getDynamicObjectCollection("entryentity").size());
        // An id that no save produced yields null, not an empty bill.
        assertNull(SupSignHelper.querySupSignBillById(saved + 1000L));
    }

    @Test
    void countedSignsAreTheAuditedOnesInTheRangeOfBothBillKinds() {
        saveBill("wtpm_supsignpc", "C", day(10));
        saveBill("wtpm_supsignpc", "A", day(10));
        saveBill("wtpm_supsignpc", "C", day(20));
        HRBaseServiceHelper lists = new HRBaseServiceHelper("wtpm_supsignlist");
        for (String status : Arrays.asList("C", "A")) {
            DynamicObject detail = lists.generateEmptyDynamicObject();
            detail.set("billid", saveBill("wtpm_supsignbatch", status, null));
            detail.set("attfile", FILE);
            detail.set("isvalid", Boolean.TRUE);
            detail.getDynamicObjectCollection("supsigninfo").addNew().set("signdate", day(12));
            lists.saveOne(detail);
        }

        // Of the five signs, two count: the status C bill on day 10 and the detail of the status C
        // batch bill on day 12. The status A ones fail the status filter, and day 20 lies after
        // the range of day 9 to day 13.
        Map<Long, List<SupSignCount>> counts = SupSignHelper.querySupSignList(new Tuple<>(day(9), day(13)),
                Collections.singleton(FILE), Collections.singletonList("C"));
        assertEquals(2, counts.get(FILE).size());
    }
}
