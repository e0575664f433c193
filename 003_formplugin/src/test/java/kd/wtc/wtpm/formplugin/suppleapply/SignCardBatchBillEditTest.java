/*
 * Exercises SignCardBatchBillEdit on the batch bills wtpm_supsignbatch and wtpm_signcardapply.
 * Setup empties the store and rosters ANN and BOB on day in the company's admin org. It also makes
 * a rule with reason FORGOT and a plan covering both files. bill() opens a bill, sets the org,
 * turns on withorg, picks the scope in the list opened by newentry_org and adds one sign row per
 * given time. Tests then save or submit and check the wtpm_supsignlist details, the stored bill
 * status, the task result page, the exception details and the notices.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

/** The batch supplementary-sign bill, its checks and the task that makes its details. */
class SignCardBatchBillEditTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private final FormHost host = new FormHost();
    private Company company;
    private long org;
    /** The admin org the bills apply to. */
    private long scope;
    private long reason;
    private AttPerson ann;
    private AttPerson bob;

    @BeforeEach
    void company() {
        EntityStore.clear();
        company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        org = company.org;
        scope = company.adminOrg;
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, day, day);
        bob = company.person("BOB", WtpmTestData.MULTI_CARD, day, day);
        long rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        reason = WtpmTestData.reason("FORGOT");
        WtpmTestData.ruleReason(rule, reason, null);
        WtpmTestData.supplePlan(rule, company.from, company.to, ann.fileBoId, bob.fileBoId);
    }

    /** The user picks rows in the list the bill showed last (a pick list with a close callback). */
    private void pick(BillView bill, Object... ids) {
        // Answers the page the bill showed last, so it must follow the action that opened that
        // list.
        List<FormShowParameter> shown = bill.getShownForms();
        FormView list = (FormView) host.getView(shown.get(shown.size() - 1).getPageId());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (Object id : ids) {
            picked.add(new ListSelectedRow(id));
        }
        // Data is returned before close so the bill gets the picked rows when the list closes.
        list.returnDataToParent(picked);
        list.close();
    }

    /** A new batch bill of the org over the scope (picked in the admin org list), with the sign rows on the day. */
    private BillView bill(LocalTime... times) {
        return bill("wtpm_supsignbatch", times);
    }

    private BillView bill(String formId, LocalTime... times) {
        BillView bill = host.openBill(formId, null, new SignCardBatchBillEdit());
        host.setValue(bill, "org", org);
        host.setValue(bill, "withorg", Boolean.TRUE);
        host.itemClick(bill, "newentry_org");
        // Picks the current scope field, so a test can swap scope before calling bill().
        pick(bill, scope);
        // Rows start empty, so each new row sits at the same index as its time; with no times the
        // bill has no sign rows.
        for (int row = 0; row < times.length; row++) {
            bill.getModel().createNewEntryRow("entryentitysupinfo");
            host.setValue(bill, "signdate", WtpmTestData.date(day), row);
            // The time is stored as seconds of the day, e.g. 9:00 gives 32400.
            host.setValue(bill, "suppleworktime", times[row].toSecondOfDay(), row);
            host.setValue(bill, "applyreason", reason, row);
            host.setValue(bill, "timezone", company.tz, row);
            host.setValue(bill, "accesstag", "on", row);
        }
        return bill;
    }

    private static DynamicObject[] details(BillView bill) {
        return rows("wtpm_supsignlist", new QFilter("billid", "=", bill.getModel().getDataEntity().getLong("id")));
    }

    private static String status(BillView bill) {
        // Reads the status from the stored bill, not from the view's data entity.
        return EntityStore.loadReference("wtpm_supsignbatch", bill.getModel().getDataEntity().getLong("id"))
                .getString("billstatus");
    }

    @Test
    void submittingTheBillChecksEachPersonOfTheOrgAndSubmitsTheBill() {
        BillView bill = bill(LocalTime.of(9, 0));

        // Submitting checks every person of the scope. Both pass, the bill reaches status D and
        // the task result page opens for the logged task.
        host.invokeOperation(bill, "saveofsubmit");

        DynamicObject[] details = details(bill);
        assertEquals(2, details.length);
        assertEquals(ann.fileBoId, details[0].getLong("attfile.id"));
        assertEquals("ANN", details[0].getString("card"));
        assertEquals(bob.fileBoId, details[1].getLong("attfile.id"));
        for (DynamicObject detail : details) {
            assertEquals(Boolean.TRUE, detail.getBoolean("ischeckpass"));
        }
        // submitted (BATCH_SYNC_OP_BILL_STATUS_MAP); the task's click class showed its result
        assertEquals("D", status(bill));
        FormShowParameter result = bill.getShownForms().get(bill.getShownForms().size() - 1);
        assertEquals("wtpm_supsigntaskresult", result.getFormId());
        // The task log row for the bill names the task whose id the result page received as
        // taskid.
        long taskId = rows("wtpm_supsigntasklog", new QFilter("billid", "=", details[0].getLong("billid")))[0]
                .getLong("task.id");
        assertEquals(taskId, (long) result.getCustomParam("taskid"));
    }

    @Test
    void theSignCardApplyBillRunsItsOwnTaskAndTakesEffect() {
        BillView bill = bill("wtpm_signcardapply", LocalTime.of(9, 0));

        // This bill form uses its own detail entity, status C and result page.
        host.invokeOperation(bill, "saveofsubmiteffect");

        long billId = bill.getModel().getDataEntity().getLong("id");
        DynamicObject[] details = rows("wtpm_signcardlist", new QFilter("billid", "=", billId));
        assertEquals(2, details.length);
        assertEquals("BOB", details[1].getString("card"));
        assertEquals(Boolean.TRUE, details[1].getBoolean("isvalid"));
        assertEquals("C", EntityStore.loadReference("wtpm_signcardapply", billId).getString("billstatus"));
        assertEquals("wtpm_signcardtaskresul", bill.getShownForms().get(bill.getShownForms().size() - 1).getFormId());
    }

    @Test
    void excludedPersonsOfTheOrgAndExtraPersonsPickedInTheFileListDecideWhoIsChecked() {
        long otherDept = WtpmTestData.adminOrg("SALES", org);
        AttPerson cat = WtpmTestData.attPerson("CAT", org, otherDept, company.tz, WtpmTestData.MULTI_CARD,
                company.from, company.to);
        BillView bill = bill(LocalTime.of(9, 0));
        // BOB is excluded from the org's persons. CAT comes from another admin org through the
        // extra file list.
        host.openF7(bill, "excperson", 0);
        pick(bill, bob.fileId);
        host.setValue(bill, "withperson", Boolean.TRUE);
        host.itemClick(bill, "newentry_person");
        pick(bill, cat.fileId);

        host.invokeOperation(bill, "saveofsubmit");

        DynamicObject[] details = details(bill);
        assertEquals(2, details.length);
        assertEquals(cat.fileBoId, details[0].getLong("attfile.id"));
        assertEquals(ann.fileBoId, details[1].getLong("attfile.id"));
        // CAT has no roster: the bill cannot be submitted as a whole, it stays saved
        assertEquals(Boolean.FALSE, details[0].getBoolean("ischeckpass"));
        assertEquals(day + "人员未排班。", rows("wtpm_supsignexdetail",
                new QFilter("attfileid", "=", cat.fileBoId))[0].getString("exinfo"));
        assertEquals("A", status(bill));
    }

    @Test
    void withPartSubmitAllowedTheBillIsSubmittedAndTheFailedDetailsAreInvalid() {
        // DAN joins the scope but not the rule's plan, which covers only ANN and BOB.
        AttPerson dan = company.person("DAN", WtpmTestData.MULTI_CARD);
        // checksubmittype 2 lets the bill be submitted when only some details pass.
        WtpmTestData.billSystemParam("checksubmittype", "2");
        BillView bill = bill(LocalTime.of(9, 0));

        host.invokeOperation(bill, "saveofsubmit");

        assertEquals(SupSignKDString.oneSuccessSubmit(), bill.getNotices(FormView.TIP).get(0));
        DynamicObject[] details = details(bill);
        assertEquals(3, details.length);
        for (DynamicObject detail : details) {
            boolean isDan = detail.getLong("attfile.id") == dan.fileBoId;
            // Only DAN's detail fails, and failing marks it invalid as well; the bill still
            // reaches D.
            assertEquals(!isDan, detail.getBoolean("ischeckpass"));
            assertEquals(!isDan, detail.getBoolean("isvalid"));
        }
        assertEquals("D", status(bill));
    }

    @Test
    void theBillIsRefusedWithoutSignRowsOrPersonsAndWithRepeatedCardPoints() {
        BillView noRows = bill();
        // A bill without sign rows is refused before anything is stored.
        assertNull(host.invokeOperation(noRows, "saveofsave"));
        BillView bill = bill(LocalTime.of(9, 0), LocalTime.of(9, 0));
        // Two rows with the same 9:00 point on one day give the repeated card point tip.
        assertNull(host.invokeOperation(bill, "saveofsave"));
        host.setValue(bill, "withorg", Boolean.FALSE);
        // With withorg off, no persons are selected and the bill is refused again. No batch bill
        // is stored after all three attempts.
        assertNull(host.invokeOperation(bill, "saveofsave"));

        assertEquals(Arrays.asList(SupSignKDString.mustSupSignBatchInfoOne()), noRows.getNotices(FormView.TIP));
        assertEquals(Arrays.asList(day + " 09:00:00，存在重复卡点，请修改。", SupSignKDString.inputAttPerson()),
                bill.getNotices(FormView.TIP));
        assertEquals(0, rows("wtpm_supsignbatch").length);
    }

    @Test
    void aScopeWithoutPersonsStartsNoTaskAndTellsTheUser() {
        // scope is replaced before bill() runs, so the new admin org with no persons is the one
        // picked.
        scope = WtpmTestData.adminOrg("EMPTY", org);
        BillView bill = bill(LocalTime.of(9, 0));

        host.invokeOperation(bill, "saveofsave");

        assertEquals(SupSignKDString.noAttFile(), bill.getNotices(FormView.TIP).get(0));
        // No files means no task is started, so no task log row is written.
        assertEquals(0, rows("wtpm_supsigntasklog").length);
    }
}
