/*
 * Tests the bill for others as driven through SupSignOtherEdit. The tests cover choosing a person,
 * setting a row's sign date and reason, the F7 lookups, row deletion, opening from an exception
 * record, and save followed by submit. Setup builds a company and ANN, who has a shift on day
 * only. It also binds the reason FORGOT to a rule with policy text, gives the rule a count setting
 * of 3, and adds a plan that links the rule to ANN's file, all within two months either side of
 * day. The billFor helpers set the file, the person and the file F7 in that order, so the F7
 * change finds file and person already filled.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormHost;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

/** The bill for others (wtpm_supsignpc) with its plug-in SupSignOtherEdit (on SupSignBillEdit). */
class SupSignOtherEditTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private final LocalDate from = day.minusMonths(2);
    private final LocalDate to = day.plusMonths(2);
    private final FormHost host = new FormHost();
    private Company company;
    private AttPerson person;
    private long reason;
    private long rule;
    private long policy;

    @BeforeEach
    void company() {
        EntityStore.clear();
        company = WtpmTestData.company(from, to);
        // The two day arguments give ANN a shift on day only; the no-shift test relies on the day
        // before having none.
        person = company.person("ANN", WtpmTestData.MULTI_CARD, day, day);
        reason = WtpmTestData.reason("FORGOT");
        rule = WtpmTestData.suppleRule(null, null, from, to);
        policy = WtpmTestData.ruleReason(rule, reason, "Bring the card.");
        // Count setting B of 3; the count panel later reports 3 allowed, 0 applied and 3
        // remaining.
        WtpmTestData.countSet(rule, "B", 3);
        WtpmTestData.supplePlan(rule, from, to, person.fileBoId);
    }

    /**
     * A new bill, opened with the form's plug-in SupSignOtherEdit: SupSignBillEdit is its base class, whose
     * handlers run through it (registered as well, each would run twice). The user picks the person: the file F7
     * fills the file and the person, as the platform does.
     */
    private BillView billFor(AttPerson who) {
        return billFor(host.openBill("wtpm_supsignpc", null, new SupSignOtherEdit()), who);
    }

    private BillView billFor(BillView bill, AttPerson who) {
        // The file and the person are set first, as the file F7 fills them on the platform; the F7
        // itself comes last, so its handler sees both.
        host.setValue(bill, "attfile", who.fileBoId);
        host.setValue(bill, "personid", who.personId);
        host.setValue(bill, "attfilebasef7", who.fileBoId);
        return bill;
    }

    /** The reason's propertyChanged sets the row's policy, the policy text and the count panel. */
    @Test
    void reasonOfASignDateSetsItsPolicyTextAndTheCountPanel() {
        BillView bill = billFor(person);
        // The date comes first because the reasons offered depend on the row's date, as the F7
        // test shows.
        host.setValue(bill, "signdate", date(day), 0);
        host.setValue(bill, "applyreason", reason, 0);

        // The row's policy must be the one bound to FORGOT in setup.
        assertEquals(policy, ((DynamicObject) bill.getModel().getValue("attpolicy", 0)).getLong("id"));
        RichTextEditor text = bill.getControl("richtexteditorap");
        assertTrue(text.getText().contains("Bring the card."), text.getText());
        assertFalse(((Container) bill.getControl("supplypolicypanel")).isCollapse());
        assertTrue(bill.isVisible("supsigncountpanel"));
        String counts = ((Label) bill.getControl("countexplain")).getText();
        // The count text matches the setting: 3 allowed, 0 applied, 3 remaining.
        assertTrue(counts.contains("：3次，已申请：0次，剩余：3次"), counts);

        // LATE is bound to the rule with null text; choosing it leaves row 0 without a policy and
        // collapses the policy panel.
        long late = WtpmTestData.reason("LATE");
        WtpmTestData.ruleReason(rule, late, null);
        host.setValue(bill, "applyreason", late, 0);
        assertNull(bill.getModel().getValue("attpolicy", 0));
        assertTrue(((Container) bill.getControl("supplypolicypanel")).isCollapse());
    }

    @Test
    void anotherPersonResetsTheRowsAndOneWithoutPlanGetsTheNoPersonLayout() {
        BillView bill = billFor(person);
        host.setValue(bill, "signdate", date(day), 0);
        // BOB gets no plan, so the F7 step must end in the no-plan tip.
        AttPerson planless = company.person("BOB", WtpmTestData.MULTI_CARD);

        host.setValue(bill, "attfile", planless.fileBoId);
        host.setValue(bill, "personid", planless.personId);
        // Changing the file and person alone already resets the entry to one row with no sign
        // date, before the F7 change.
        DynamicObjectCollection rows = bill.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        assertNull(rows.get(0).getDate("signdate"));
        // Only the F7 change raises the no-plan tip and switches to the no-person layout, which
        // hides flexpanelap11.
        host.setValue(bill, "attfilebasef7", planless.fileBoId);
        assertEquals(Collections.singletonList(SupSignKDString.noPlan()), bill.getNotices(FormView.TIP));
        assertTrue(bill.isVisible("nopersoncontent"));
        assertFalse(bill.isVisible("flexpanelap11"));
    }

    @Test
    void nextPersonsReasonWithoutPolicyKeepsNoPolicyOfTheFirst() {
        BillView bill = billFor(person);
        host.setValue(bill, "signdate", date(day), 0);
        // BOB has a shift on day and his own rule, which binds FORGOT with no policy text.
        AttPerson bob = company.person("BOB", WtpmTestData.MULTI_CARD, day, day);
        long bobsRule = WtpmTestData.suppleRule(null, null, from, to);
        WtpmTestData.ruleReason(bobsRule, reason, null);
        WtpmTestData.supplePlan(bobsRule, from, to, bob.fileBoId);

        // Reuses the bill opened for ANN; the reason must now resolve through BOB's rule, giving
        // no policy and empty text.
        BillView sameBill = billFor(bill, bob);
        host.setValue(sameBill, "signdate", date(day), 0);
        host.setValue(sameBill, "applyreason", reason, 0);
        assertNull(sameBill.getModel().getValue("attpolicy", 0));
        assertEquals("", ((RichTextEditor) sameBill.getControl("richtexteditorap")).getText());
    }

    @Test
    void signDateWithoutShiftIsRefusedByTheCheckChain() {
        BillView bill = billFor(person);
        // The day before day has no shift for ANN; the tip fills the no-shift text with that date
        // in ISO form.
        host.setValue(bill, "signdate", date(day.minusDays(1)), 0);

        assertEquals(Collections.singletonList(String.format(Locale.ROOT, SupSignKDString.noShift(),
                day.minusDays(1).toString())), bill.getNotices(FormView.TIP));
    }

    @Test
    void reasonF7OffersTheRulesReasonsOfTheRowsDateAndPersonF7TheBillsPermissionEntity() {
        WtpmTestData.reason("OTHER");
        BillView bill = billFor(person);
        // The file F7 passes the query-configuration entity as orgEntityId.
        assertEquals("wtpm_supsignpcqueryconf",
                host.openF7(bill, "attfilebasef7", 0).getParameter().getCustomParam("orgEntityId"));
        // With no sign date on row 0, the reason F7 offers no rows.
        assertTrue(host.openF7(bill, "applyreason", 0).getRows().isEmpty());

        host.setValue(bill, "signdate", date(day), 0);
        // Once the date is set, only FORGOT is offered: the rule binds it, OTHER is bound nowhere.
        DynamicObjectCollection reasons = host.openF7(bill, "applyreason", 0).getRows();
        assertEquals(1, reasons.size());
        assertEquals(reason, reasons.get(0).getLong("id"));
    }

    @Test
    void theLastRowCannotBeDeleted() {
        BillView bill = billFor(person);
        // A new bill starts with one row; deleting it is refused with the must-keep-one tip.
        bill.invokeOperation("deleteentry");

        assertEquals(1, bill.getModel().getEntryEntity("entryentity").size());
        assertEquals(Collections.singletonList(SupSignKDString.mustOne()), bill.getNotices(FormView.TIP));
    }

    @Test
    void billFromAnExceptionRecordGetsARowPerPunchPoint() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtpm_supsignpc");
        parameter.setCustomParam("optype", "from_ex");
        parameter.setCustomParam("shiftdate", day.toString());
        // Two punch points, comma separated, after the date in one string.
        parameter.setCustomParam("punchcardpoint", day + " 09:00,18:30");
        BillView bill = (BillView) host.open(parameter, new SupSignOtherEdit());

        DynamicObjectCollection rows = bill.getModel().getEntryEntity("entryentity");
        // One row per punch point: 09:00 gives 32400 seconds and 18:30 gives 66600; only row 0
        // gets the sign date, and the reason is disabled on it.
        assertEquals(2, rows.size());
        assertEquals(date(day), rows.get(0).getDate("signdate"));
        assertEquals(9 * 3600, rows.get(0).getInt("suppleworktime"));
        assertNull(rows.get(1).getDate("signdate"));
        assertEquals(18 * 3600 + 30 * 60, rows.get(1).getInt("suppleworktime"));
        assertFalse(bill.isEnabled("applyreason", 0));
    }

    @Test
    void savedAndSubmittedBillIsStoredAndReopensWithItsPolicy() {
        BillView bill = billFor(person);
        host.setValue(bill, "signdate", date(day), 0);
        host.setValue(bill, "applyreason", reason, 0);
        // The count panel stays visible after save and hides once the bill is submitted.
        bill.invokeOperation("save");
        assertTrue(bill.isVisible("supsigncountpanel"));
        bill.invokeOperation("submit");
        assertFalse(bill.isVisible("supsigncountpanel"));

        // The id assigned on save is read from the model to load the stored bill.
        Object id = bill.getModel().getDataEntity().getPkValue();
        DynamicObject stored = EntityStore.loadReference("wtpm_supsignpc", id);
        assertEquals("D", stored.getString("billstatus"));
        assertEquals(person.fileBoId, stored.getLong("attfile.id"));
        DynamicObject row = stored.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(date(day), row.getDate("signdate"));
        assertEquals(policy, row.getLong("attpolicy.id"));

        BillView reopened = host.openBill("wtpm_supsignpc", id, new SupSignOtherEdit());
        // The caption joins the page title for others with the person's name ANN; the policy text
        // returns, and the count panel stays hidden for the submitted bill.
        assertEquals("为他人申请补签-ANN", reopened.getFormShowParameter().getCaption());
        assertTrue(((RichTextEditor) reopened.getControl("richtexteditorap")).getText().contains("Bring the card."));
        assertFalse(reopened.isVisible("supsigncountpanel"));
    }
}
