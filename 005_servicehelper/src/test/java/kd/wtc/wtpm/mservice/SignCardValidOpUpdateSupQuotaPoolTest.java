/*
 * Checks that turning supplementary sign cards invalid, or valid again, through the sup-sign
 * service moves the count in each file's quota pool. The fixture audits one batch bill and one
 * single bill, each using one count; the test then flips the cards both ways.
 */
package kd.wtc.wtpm.mservice;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.mservice.api.ISupSignService;
import kd.wtc.wtpm.servicehelper.ServiceFactory;

/** Supplementary sign cards made invalid or valid again give back or take their count in the quota pool. */
class SignCardValidOpUpdateSupQuotaPoolTest {

    /**
     * Relative to the current date, unlike the fixed days of the other tests.
     */
    private final LocalDate day = LocalDate.now().minusDays(1);
    private AttPerson ann;
    private AttPerson bob;
    private long annCard;
    private long bobCard;

    /** Counting by sign cards; ANN's batch bill and BOB's single bill audited: each used one of 3 this month. */
    @BeforeEach
    void auditedBills() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        ann = company.person("ANN", WtpmTestData.MULTI_CARD);
        bob = company.person("BOB", WtpmTestData.MULTI_CARD);
        long rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        long reason = WtpmTestData.reason("FORGOT");
        // Links the reason to the rule with no policy text.
        WtpmTestData.ruleReason(rule, reason, null);
        WtpmTestData.supplePlan(rule, company.from, company.to, ann.fileBoId, bob.fileBoId);
        // Sets the rule's count limit to 3.
        WtpmTestData.countSet(rule, "B", 3);
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        audited(WtpmTestData.batchBill("wtpm_supsignbatch", "SSB-1", "A", company.org, reason, company.tz,
                day.atTime(9, 0), ann), SignCardBillTypeEnum.SUPSIGN_BATCHBILL);
        // The single-bill helper returns an id, so the bill is reloaded to pass the object to
        // audited.
        audited(EntityStore.loadReference("wtpm_supsignpc", WtpmTestData.supSignBill("wtpm_supsignpc", "SS-1", bob,
                company.org, reason, company.tz, "A", day.atTime(9, 0))), SignCardBillTypeEnum.OTHER_BILL);
        // Auditing made one sign card per person; its id is what the service takes.
        annCard = rows("wtpd_signcard", new QFilter("attperson", "=", ann.personId))[0].getLong("id");
        bobCard = rows("wtpd_signcard", new QFilter("attperson", "=", bob.personId))[0].getLong("id");
    }

    /**
     * Dispatches the quota-pool update for save with the bill as created. It then sets status C,
     * stores the bill and dispatches for audit, so the audit step sees the stored status.
     */
    private static void audited(DynamicObject bill, SignCardBillTypeEnum billType) {
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "save", billType, true);
        bill.set("billstatus", "C");
        EntityStore.save(bill);
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(new DynamicObject[]{bill}, "audit", billType, true);
    }

    /**
     * Reads normalused from the first pool row of the file.
     */
    private static int used(AttPerson person) {
        return rows("wtpm_supquotapool", new QFilter("attfile", "=", person.fileBoId))[0].getInt("normalused");
    }

    @Test
    void invalidCardsGiveTheirCountBackAndValidOnesTakeItAgain() {
        assertEquals(1, used(ann));
        assertEquals(1, used(bob));
        ISupSignService service = ServiceFactory.getService(ISupSignService.class);

        // Operation 0 makes both cards invalid, giving each file's count back, down to 0.
        service.signCardValidOpUpdateSupQuotaPool(Sets.newHashSet(annCard, bobCard), "0");
        assertEquals(0, used(ann));
        assertEquals(0, used(bob));

        // Operation 1 revalidates Ann's card only: her count returns to 1 and Bob's stays at 0.
        service.signCardValidOpUpdateSupQuotaPool(Sets.newHashSet(annCard), "1");
        assertEquals(1, used(ann));
        assertEquals(0, used(bob));
    }
}
