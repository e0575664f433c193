/*
 * Runs SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask after save, submit, audit and
 * submit-with-effect operations on supplementary-sign bills. It checks three outcomes: the quota
 * pool row of ANN's file, the punch cards made for ANN, and the multi-card row the day is matched
 * into again. Setup gives ANN a shift on the day and a plan under a rule that names the reason and
 * has a count setting of 3. Each operation sets the bill status, saves the bill, and then
 * dispatches with the operation key.
 */
package kd.wtc.wtpm.business.supquotapool;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;

/** What follows an operation on a batch supplementary-sign bill: punch cards, the quota pool, a re-match. */
class SupQuotaPoolTaskServiceTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private Company company;
    private long reason;
    private AttPerson ann;

    @BeforeEach
    void company() {
        EntityStore.clear();
        company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, day, day);
        long rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        reason = WtpmTestData.reason("FORGOT");
        WtpmTestData.ruleReason(rule, reason, null);
        WtpmTestData.supplePlan(rule, company.from, company.to, ann.fileBoId);
        // This count setting of 3 is where the pool's starting remainder of 3 comes from.
        WtpmTestData.countSet(rule, "B", 3);
    }

    /** ANN's batch bill of the org in the status: a supplementary punch at 09:00 on the day for the reason. */
    private DynamicObject batchBill(String billStatus) {
        return WtpmTestData.batchBill("wtpm_supsignbatch", "SSB-1", billStatus, company.org, reason, company.tz,
                day.atTime(9, 0), ann);
    }

    private DynamicObject[] pools() {
        return rows("wtpm_supquotapool", new QFilter("attfile", "=", ann.fileBoId));
    }

    /**
     * The status is saved before the dispatch so the stored bill already holds the status the
     * operation leads to.
     */
    private static void operated(DynamicObject bill, String opKey, String billStatus) {
        bill.set("billstatus", billStatus);
        EntityStore.save(bill);
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, opKey,
                SignCardBillTypeEnum.SUPSIGN_BATCHBILL, false);
    }

    @Test
    void countingBySignCardsASubmittedBatchBillFreezesItsSupplementAndTheAuditUsesIt() {
        // Value 2 of supcountcaltype is the count-by-sign-cards mode this test is named for.
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        DynamicObject bill = batchBill("A");
        operated(bill, "save", "A");
        assertEquals(3, pools()[0].getInt("normalremain"));

        // Submitting moves one supplement from remaining to frozen: the 3 becomes 1 frozen and 2
        // remaining.
        operated(bill, "submit", "D");
        DynamicObject pool = pools()[0];
        assertEquals(1, pool.getInt("normalfreeze"));
        assertEquals(2, pool.getInt("normalremain"));

        // The audit turns the frozen one into used, leaving 0 frozen, 1 used and still 2
        // remaining. The same pool row is updated rather than a second one added, and the audit
        // makes ANN's one punch card.
        operated(bill, "audit", "C");
        pool = pools()[0];
        assertEquals(0, pool.getInt("normalfreeze"));
        assertEquals(1, pool.getInt("normalused"));
        assertEquals(2, pool.getInt("normalremain"));
        assertEquals(1, pools().length);
        assertEquals(1, rows("wtpd_signcard", new QFilter("attperson", "=", ann.personId)).length);
    }

    /** The bill job computes the pool with the batch type, whose usable-status check keeps a discarded file out. */
    @Test
    void aSingleBillOfADiscardedFileMakesItsPunchCardButStaysOutOfThePool() {
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        // Every version of the file with ANN's bo id is marked -1, so no version of it stays
        // usable.
        for (DynamicObject file : rows("wtp_attfilebase", new QFilter("boid", "=", ann.fileBoId))) {
            file.set("usablestatus", "-1");
            EntityStore.save(file);
        }
        DynamicObject bill = EntityStore.loadReference("wtpm_supsignpc", WtpmTestData.supSignBill("wtpm_supsignpc",
                "SS-1", ann, company.org, reason, company.tz, "A", day.atTime(9, 0)));
        // A single bill is dispatched with the other-bill type and true, first on save in status A
        // and then on audit in status C.
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "save",
                SignCardBillTypeEnum.OTHER_BILL, true);

        bill.set("billstatus", "C");
        EntityStore.save(bill);
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "audit",
                SignCardBillTypeEnum.OTHER_BILL, true);

        DynamicObject[] cards = rows("wtpd_signcard", new QFilter("attperson", "=", ann.personId));
        assertEquals(1, cards.length);
        // The card takes the id of the bill's entry row, and no pool row is made for the discarded
        // file.
        assertEquals(bill.getDynamicObjectCollection("entryentity").get(0).getLong("id"), cards[0].getLong("id"));
        assertEquals(0, pools().length);
    }

    @Test
    void countingByBillsAnEffectiveBatchBillMakesItsPunchCardsAndMatchesTheDayAgain() {
        // No supcountcaltype is set in this test, which is the count-by-bills case the name refers
        // to, and the bill is already in status C when dispatched.
        DynamicObject bill = batchBill("C");

        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "submiteffect",
                SignCardBillTypeEnum.SUPSIGN_BATCHBILL, false);

        DynamicObject[] cards = rows("wtpd_signcard", new QFilter("attperson", "=", ann.personId));
        assertEquals(1, cards.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), cards[0].getDate("signpoint"));
        assertEquals("ANN", cards[0].getString("attcard"));
        // the day is matched again: the supplementary punch is its start
        DynamicObject[] multiCards = rows("wtpm_multicard", new QFilter("attperson", "=", ann.personId));
        assertEquals(1, multiCards.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)),
                multiCards[0].getDynamicObjectCollection("entryentity").get(0).getDate("effectivepoint"));
    }
}
