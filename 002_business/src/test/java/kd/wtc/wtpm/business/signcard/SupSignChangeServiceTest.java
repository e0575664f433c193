/*
 * Checks how an audited supplementary-sign bill is turned into a change bill and what happens when
 * that change takes effect. The @BeforeEach method builds a company with ANN, a supplement rule
 * whose plan covers her, and a count set of 3 under "B". The helpers create a bill at 09:00 on
 * day, run its audit through the quota pool task, and read ANN's valid quota pool. The change
 * helper opens the change form from the bill view, copies the parent's fields and saves it. The
 * change is then made effective through changeEffectEvent, and the sign card, pool and lack rows
 * are checked.
 */
package kd.wtc.wtpm.business.signcard;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormHost;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;

/** An audited bill is changed into a change bill; the change taking effect gives back its quota. */
class SupSignChangeServiceTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private final FormHost host = new FormHost();
    /**
     * The service is reached through getInstance; every test calls its methods on this one field.
     */
    private final SupSignChangeService service = SupSignChangeService.getInstance();
    private Company company;
    private AttPerson person;

    @BeforeEach
    void company() {
        EntityStore.clear();
        company = WtpmTestData.company(day.minusMonths(2), day.plusMonths(2));
        person = company.person("ANN", WtpmTestData.MULTI_CARD);
        // Rule, plan and count set together give ANN a quota the audit and the change can draw on
        // and give back.
        long rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        WtpmTestData.supplePlan(rule, company.from, company.to, person.fileBoId);
        WtpmTestData.countSet(rule, "B", 3);
    }

    /** A bill of ANN in the status: a supplementary sign at 09:00 on the day. */
    private long bill(String billNo, String billStatus) {
        return WtpmTestData.supSignBill("wtpm_supsignpc", billNo, person, company.org, 0L, company.tz, billStatus,
                day.atTime(9, 0));
    }

    /**
     * ANN's valid pool row; the quota assertions expect one such row, read at index 0.
     */
    private DynamicObject pool() {
        return rows("wtpm_supquotapool", new QFilter("attfile", "=", person.fileBoId),
                new QFilter("isvalid", "=", Boolean.TRUE))[0];
    }

    /** The bill's audit (its operation plug-in is the platform's): its sign cards, the quota or a new match. */
    private static void audit(long billId) {
        // Dispatches the pool task for the audit operation on the freshly queried bill, which is
        // what writes sign cards, quota use or a new match.
        SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(
                new DynamicObject[]{SupSignHelper.querySupSignBillById(billId)}, "audit",
                SignCardBillTypeEnum.OTHER_BILL, true);
    }

    /**
     * Changes the bill as from its form: the change form shown, then on it (its plug-in is the platform's) the
     * parent's fields copied and the change bill saved.
     */
    private BillView change(long billId) {
        BillView bill = host.openBill("wtpm_supsignpc", billId);
        // Asks the service to open a change of the bill, which shows the change form on the bill
        // view; it is read back as the first shown form.
        service.openNewChange(billId, bill, null);
        BillView change = (BillView) host.open(bill.getShownForms().get(0));
        // Copies the parent's fields into the change model and links it through originalid before
        // saving, so the saved change bill refers to the parent.
        service.copyFieldByParent(billId, change.getModel(), "wtpm_supsignpcchange");
        change.getModel().setValue("originalid", billId);
        host.invokeOperation(change, "save");
        return change;
    }

    @Test
    @SuppressWarnings("unchecked")
    void changedBillTakingEffectInvalidatesTheSignCardAndGivesBackTheQuota() {
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        long billId = bill("B1", "C");
        // The id of the bill's first entry is also looked up as the sign card id, so one id tracks
        // the sign before and after the change.
        long entryId = SupSignHelper.querySupSignBillById(billId).getDynamicObjectCollection("entryentity").get(0)
                .getLong("id");
        audit(billId);
        // After audit, one supplement is used and the sign card's status is "1".
        assertEquals(1, pool().getInt("normalused"));
        assertEquals("1", EntityStore.loadReference("wtpd_signcard", entryId).getString("status"));

        BillView change = change(billId);
        assertEquals("wtpm_supsignpcchange", change.getFormShowParameter().getFormId());
        // The change form is opened with the parent's id in its SUP_CHANGE_DATA parameter, and the
        // saved change bill is flagged ischange and carries ANN and the parent's single entry.
        assertEquals(billId, ((Map<String, Object>) change.getFormShowParameter().getCustomParam("SUP_CHANGE_DATA"))
                .get("parent"));
        DynamicObject changeBill = SupSignHelper.querySupSignBillById(change.getModel().getDataEntity().getLong("id"));
        assertTrue(changeBill.getBoolean("ischange"));
        assertEquals(billId, changeBill.getLong("parent"));
        assertEquals(person.fileBoId, changeBill.getLong("attfile.id"));
        assertEquals(1, changeBill.getDynamicObjectCollection("entryentity").size());

        service.changeEffectEvent(new DynamicObject[]{changeBill});

        // Once the change takes effect, the sign card's status becomes "0" and the pool is back to
        // 0 used and all 3 remaining.
        assertEquals("0", EntityStore.loadReference("wtpd_signcard", entryId).getString("status"));
        assertEquals(0, pool().getInt("normalused"));
        assertEquals(3, pool().getInt("normalremain"));
    }

    @Test
    void countedByBillTheChangeTakingEffectMatchesTheDayAgainWithoutTheSignCard() {
        // Rostering the day makes the audit match it, so lack rows can be counted before and after
        // the change.
        WtpmTestData.roster(person.fileBoId, day, day, company.shift);
        long billId = bill("B1", "C");
        QFilter onDay = new QFilter("attperson", "=", person.personId).and("shiftdate", "=", WtpmTestData.date(day));
        audit(billId);
        assertEquals(1, rows("wtpm_lackcard", onDay).length);

        BillView change = change(billId);
        service.changeEffectEvent(new DynamicObject[]{
                SupSignHelper.querySupSignBillById(change.getModel().getDataEntity().getLong("id"))});

        // After the change takes effect the day is matched again without the sign, and one more
        // lack row is expected.
        assertEquals(2, rows("wtpm_lackcard", onDay).length);
    }

    @Test
    void onlyAnAuditedBillOfThisApplicationThatIsNoChangeIsChanged() {
        // A bill still in status "A", a bill flagged as a change bill, and an audited bill marked
        // as not new.
        long saved = bill("B1", "A");
        long changeBill = bill("B2", "C");
        DynamicObject bill = EntityStore.loadReference("wtpm_supsignpc", changeBill);
        bill.set("ischange", Boolean.TRUE);
        EntityStore.save(bill);
        long earlier = bill("B3", "C");
        bill = EntityStore.loadReference("wtpm_supsignpc", earlier);
        bill.set("isnewbill", Boolean.FALSE);
        EntityStore.save(bill);
        BillView view = host.openBill("wtpm_supsignpc", saved);

        // Each id is tried on the same view, so each refusal adds a notice there and no form is
        // opened.
        for (long billId : new long[]{saved, changeBill, earlier}) {
            service.openNewChange(billId, view, null);
        }

        assertTrue(view.getShownForms().isEmpty());
        // Three tip notices, one per refused bill, in call order; the first is the one for the
        // unaudited bill, the second for the change bill.
        assertEquals(3, view.getNotices(FormView.TIP).size());
        assertEquals("只允许变更审批通过的单据。", view.getNotices(FormView.TIP).get(0));
        assertEquals("当前变更单不允许多次变更，请勿多次操作。", view.getNotices(FormView.TIP).get(1));
    }
}
