/*
 * Checks the supplementary-sign queries. A reason's policy is resolved through the rule of the
 * file's plan on a date. The approved bills of a file over a range are listed across the single
 * and batch entities. Each person request is flagged by whether it has a bill.
 */
package kd.wtc.wtpm.mservice;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.mservice.api.ISupSignService;
import kd.wtc.wtpm.servicehelper.ServiceFactory;

/** The supplementary-sign micro-service, got through ServiceFactory as other apps get it. */
class SupSignServiceTest {

    /**
     * Returned verbatim, markup included, so equality compares the raw text.
     */
    private static final String POLICY = "<p>Card lost: sign within 3 days</p>";

    private final LocalDate day = LocalDate.of(2024, 3, 5);
    /**
     * Inclusive end of the test day, used as the range end below.
     */
    private final Date dayEnd = date(day.atTime(23, 59, 59));
    private final ISupSignService service = ServiceFactory.getService(ISupSignService.class);
    private AttPerson ann;
    private AttPerson bob;

    @BeforeEach
    void company() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(1), day);
        ann = company.person("ANN", WtpmTestData.MULTI_CARD);
        bob = company.person("BOB", WtpmTestData.MULTI_CARD);
    }

    /** A bill for others of the person in the status: a supplementary sign at the time. */
    private static long bill(String billNo, AttPerson person, String billStatus, LocalDateTime at) {
        // The three zeros fill the org, reason and timezone slots that the quota test fills with
        // real ids.
        return WtpmTestData.supSignBill("wtpm_supsignpc", billNo, person, 0L, 0L, 0L, billStatus, at);
    }

    /** A batch bill in the status of one person's supplementary sign at the time. */
    private static long batchBill(String billNo, AttPerson person, String billStatus, LocalDateTime at) {
        // The batch helper returns the bill object, so only its id is kept.
        return WtpmTestData.batchBill("wtpm_supsignbatch", billNo, billStatus, 0L, 0L, 0L, at, person).getLong("id");
    }

    @Test
    void policyOfAReasonComesFromTheRuleOfTheFilesPlanOnTheDate() {
        long rule = WtpmTestData.suppleRule(null, null, day.minusDays(1), day);
        long lostCard = WtpmTestData.reason("LOST");
        long policy = WtpmTestData.ruleReason(rule, lostCard, POLICY);
        WtpmTestData.supplePlan(rule, day.minusDays(1), day, ann.fileBoId);

        // The content comes through the rule-reason link, and the policy id equals that link's id.
        assertEquals(POLICY, service.getPolicyByReason(ann.fileBoId, lostCard, date(day)));
        SupplePolicy supplePolicy = service.getSupplePolicyByReason(ann.fileBoId, lostCard, date(day));
        assertEquals(policy, supplePolicy.getPolicyId());
        assertEquals(POLICY, supplePolicy.getPolicyContent());

        // An unknown reason, a date two days before the rule and plan, and a file with no plan
        // each give an empty string rather than null.
        assertEquals("", service.getPolicyByReason(ann.fileBoId, lostCard + 1, date(day)));
        assertEquals("", service.getPolicyByReason(ann.fileBoId, lostCard, date(day.minusDays(2))));
        assertEquals("", service.getPolicyByReason(bob.fileBoId, lostCard, date(day)));
        // The object form still returns an object for Bob; only its id is null.
        assertNull(service.getSupplePolicyByReason(bob.fileBoId, lostCard, date(day)).getPolicyId());
    }

    @Test
    void supsignListsTheFilesApprovedBillsThatBelongToTheRange() {
        long own = bill("PC-1", ann, "C", day.atTime(9, 0));
        // Saved at 01:00 of the next day, then edited below so that its entry is tagged E.
        long lastNight = bill("PC-2", ann, "C", day.plusDays(1).atTime(1, 0));
        // a punch of the night: its sign date holds its time, its point tag E gives it to the day before
        DynamicObject night = EntityStore.loadReference("wtpm_supsignpc", lastNight);
        night.getDynamicObjectCollection("entryentity").get(0).set("signdate", date(day.plusDays(1).atTime(1, 0)));
        night.getDynamicObjectCollection("entryentity").get(0).set("pointtag", "E");
        EntityStore.save(night);
        // Status B, which the list leaves out.
        bill("PC-3", ann, "B", day.atTime(18, 0));
        // The day before the range, so excluded.
        bill("PC-4", ann, "C", day.minusDays(1).atTime(18, 0));
        bill("PC-5", bob, "C", day.atTime(9, 0));
        long batch = batchBill("BA-1", ann, "C", day.atTime(18, 0));
        // Status A batch bill, excluded; BA-1 with status C is listed.
        batchBill("BA-2", ann, "A", day.atTime(18, 0));

        List<EffectiveEntityVo> bills = service.getSupsign(ann.fileBoId, date(day), dayEnd);

        // The three are PC-1, the night bill PC-2 and BA-1.
        assertEquals(3, bills.size());
        EffectiveEntityVo ownBill = bills.stream().filter(bill -> bill.getId() == own).findFirst().get();
        assertEquals("PC-1", ownBill.getBillno());
        assertEquals("wtpm_supsignpc", ownBill.getFormId());
        EffectiveEntityVo lastNightBill = bills.stream().filter(bill -> bill.getId() == lastNight).findFirst().get();
        // The night bill is reported at 01:00 of the queried day, not of the day it was signed on.
        assertEquals(date(day.atTime(1, 0)), lastNightBill.getStartDate());
        EffectiveEntityVo batchBill = bills.stream().filter(bill -> bill.getId() == batch).findFirst().get();
        assertEquals("BA-1", batchBill.getBillno());
        // The form id tells which entity, single or batch, each listed bill came from.
        assertEquals("wtpm_supsignbatch", batchBill.getFormId());
    }

    @Test
    void personHasSupBillMarksThoseWithASubmittedBillInTheirRange() {
        bill("PC-1", ann, "B", day.atTime(9, 0));
        bill("PC-2", bob, "A", day.atTime(9, 0));
        batchBill("BA-1", bob, "D", day.minusDays(3).atTime(9, 0));

        // The answer is keyed by each request's first constructor argument, not by person id.
        Map<Long, Boolean> has = service.personHasSupBill(Arrays.asList(
                new PersonHasBillVo(1L, ann.personId, date(day), dayEnd),
                new PersonHasBillVo(2L, ann.personId, date(day.plusDays(1)), date(day.plusDays(2))),
                new PersonHasBillVo(3L, bob.personId, date(day.minusDays(3)), dayEnd)));

        assertEquals(Boolean.TRUE, has.get(1L));
        // A range with no bill is left out of the map rather than set to FALSE, hence the size of
        // 2.
        assertNull(has.get(2L));
        // Bob's range, starting three days back, takes in both his bills, with statuses A and D.
        assertEquals(Boolean.TRUE, has.get(3L));
        assertEquals(2, has.size());
    }
}
