package kd.wtc.wtpm.business.supquotapool;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;

/** QP1: what follows an operation on a batch supplementary-sign bill: punch cards, the quota pool, a re-match. */
class SupQuotaPoolTaskServiceTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private long org;
    private long tz;
    private long reason;
    private long rule;
    private AttPerson ann;

    @BeforeEach
    void company() {
        EntityStore.clear();
        LocalDate from = day.minusMonths(1);
        LocalDate to = day.plusMonths(1);
        org = WtpmTestData.org("ORG");
        long dept = WtpmTestData.adminOrg("DEPT", org);
        tz = WtpmTestData.timeZone("Asia/Shanghai", 0);
        long takeCard = WtpmTestData.takeCardRule(WtpmTestData.EARLIEST, 120, 60, WtpmTestData.LATEST, 60, 240, from,
                to);
        long shift = WtpmTestData.shift("DAY", LocalTime.of(9, 0), LocalTime.of(18, 0), takeCard, from, to);
        ann = WtpmTestData.attPerson("ANN", org, dept, tz, WtpmTestData.MULTI_CARD, from, to);
        WtpmTestData.roster(ann.fileBoId, day, day, shift);
        rule = WtpmTestData.suppleRule(null, null, from, to);
        reason = WtpmTestData.reason("FORGOT");
        WtpmTestData.ruleReason(rule, reason);
        WtpmTestData.supplePlan(rule, from, to, ann.fileBoId);
        WtpmTestData.countSet(rule, "B", 3);
    }

    private DynamicObject[] pools() {
        return rows("wtpm_supquotapool", new QFilter("attfile", "=", ann.fileBoId));
    }

    private static void operated(DynamicObject bill, String opKey, String billStatus) {
        bill.set("billstatus", billStatus);
        EntityStore.save(bill);
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, opKey,
                SignCardBillTypeEnum.SUPSIGN_BATCHBILL, false);
    }

    @Test
    void countingBySignCardsASubmittedBatchBillFreezesItsSupplementAndTheAuditUsesIt() {
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        DynamicObject bill = WtpmTestData.batchBill("A", org, reason, tz, day.atTime(9, 0), ann);
        operated(bill, "save", "A");
        assertEquals(3, pools()[0].getInt("normalremain"));

        operated(bill, "submit", "D");
        DynamicObject pool = pools()[0];
        assertEquals(1, pool.getInt("normalfreeze"));
        assertEquals(2, pool.getInt("normalremain"));

        operated(bill, "audit", "C");
        pool = pools()[0];
        assertEquals(0, pool.getInt("normalfreeze"));
        assertEquals(1, pool.getInt("normalused"));
        assertEquals(2, pool.getInt("normalremain"));
        assertEquals(1, pools().length);
        assertEquals(1, rows("wtpd_signcard", new QFilter("attperson", "=", ann.personId)).length);
    }

    @Test
    void aSingleBillOfADiscardedFileDrawsOnThePoolWhenAudited() {
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        for (DynamicObject file : rows("wtp_attfilebase", new QFilter("boid", "=", ann.fileBoId))) {
            file.set("usablestatus", "-1");
            EntityStore.save(file);
        }
        DynamicObject bill = WtpmTestData.supSignBill("A", org, reason, tz, day.atTime(9, 0), ann);
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "save",
                SignCardBillTypeEnum.OTHER_BILL, true);

        bill.set("billstatus", "C");
        EntityStore.save(bill);
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "audit",
                SignCardBillTypeEnum.OTHER_BILL, true);

        DynamicObject[] cards = rows("wtpd_signcard", new QFilter("attperson", "=", ann.personId));
        assertEquals(1, cards.length);
        assertEquals(bill.getDynamicObjectCollection("entryentity").get(0).getLong("id"), cards[0].getLong("id"));
        assertEquals(1, pools()[0].getInt("normalused"));
    }

    @Test
    void countingByBillsAnEffectiveBatchBillMakesItsPunchCardsAndMatchesTheDayAgain() {
        DynamicObject bill = WtpmTestData.batchBill("C", org, reason, tz, day.atTime(9, 0), ann);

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
