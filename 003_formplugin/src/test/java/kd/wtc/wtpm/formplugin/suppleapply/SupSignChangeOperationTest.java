/*
 * Tests the change operation on bills for others, both from an opened bill form and from the list.
 * Before each test the store is cleared, ANN and BOB each get one bill in status C, and the
 * current user gets a fresh id with no attendance file. On the list, the plug-in refuses a
 * selection of two rows and refuses the signed-in user's own bill before it opens any change form.
 * Success is read from the form ids the host records as shown. After each test the request context
 * is replaced, so a sign-in does not carry into the next test.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormHost;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;

/** The change operation of an audited bill for others, on its form and on the list, opens its change bill. */
class SupSignChangeOperationTest {

    /**
     * Yesterday; the company spans a month either side of it, so both sign times fall inside that
     * span.
     */
    private final LocalDate day = LocalDate.now().minusDays(1);
    private final FormHost host = new FormHost();
    private long annBill;
    private long bobBill;

    @BeforeEach
    void bills() {
        // Empties the entity store, so rows from earlier tests cannot appear on the list.
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        AttPerson ann = company.person("ANN", WtpmTestData.MULTI_CARD);
        AttPerson bob = company.person("BOB", WtpmTestData.MULTI_CARD);
        // Both bills are in status C, signed at 09:00 and 18:00 on day; their ids are used by the
        // row lookup below.
        annBill = WtpmTestData.supSignBill("wtpm_supsignpc", "B1", ann, company.org, 0L, company.tz, "C",
                day.atTime(9, 0));
        bobBill = WtpmTestData.supSignBill("wtpm_supsignpc", "B2", bob, company.org, 0L, company.tz, "C",
                day.atTime(18, 0));
        // a clerk with no attendance file of their own
        RequestContext.get().setCurrUserId(EntityStore.newId());
    }

    @AfterEach
    void signOut() {
        // Drops the user id set in setup and the sign-in as BOB.
        RequestContext.set(new RequestContext());
    }

    @Test
    void changeOnTheBillFormOpensTheChangeBillOfIt() {
        // Opens ANN's stored bill with only the for-others edit plug-in attached.
        BillView bill = host.openBill("wtpm_supsignpc", annBill, new SupSignOtherEdit());

        host.invokeOperation(bill, "change");

        // The first shown form must be the change bill, whose id is the bill's form id with change
        // appended.
        assertEquals("wtpm_supsignpcchange", bill.getShownForms().get(0).getFormId());
    }

    /**
     * Scans the current rows for the bill id and returns its index; an absent bill throws, so a
     * missing row fails the test at once.
     */
    private static int row(ListView list, long billId) {
        for (int row = 0; row < list.getCurrentRows().size(); row++) {
            if (list.getCurrentRows().get(row).getLong("id") == billId) {
                return row;
            }
        }
        throw new IllegalStateException("no bill " + billId + " on the list");
    }

    @Test
    void changeOnTheListTakesOneBillNotTheUsersOwn() {
        ListView list = host.openList("wtpm_supsignpc", new SupSignOtherList());
        // Two selected rows are refused with the tip asking for a single bill, and no form opens.
        host.selectListRows(list, 0, 1);
        host.invokeOperation(list, "change");
        assertEquals("请选择一条单据变更。", list.getNotices(FormView.TIP).get(0));
        assertTrue(list.getShownForms().isEmpty());

        // Signs in as the person on BOB's bill, so that bill becomes the user's own and is refused
        // with the tip that one's own bill cannot be changed on the page for others.
        WtpmTestData.signIn(EntityStore.loadReference("wtpm_supsignpc", bobBill).getLong("personid.id"));
        host.selectListRows(list, row(list, bobBill));
        host.invokeOperation(list, "change");
        assertEquals("不可在为他人申请页面变更本人申请的单据。", list.getNotices(FormView.TIP).get(1));
        assertTrue(list.getShownForms().isEmpty());

        // For BOB, ANN's bill belongs to someone else, so it opens the change bill; notice indexes
        // 0 and 1 count tips gathered on the same list.
        host.selectListRows(list, row(list, annBill));
        host.invokeOperation(list, "change");
        assertEquals("wtpm_supsignpcchange", list.getShownForms().get(0).getFormId());
    }
}
