/*
 * Drives the card-match launch form through a FormHost with a CardMatchPlugin, the way a user
 * would: fill the period and the org or person rows, open pickers, then run the "match" or
 * "getdetail" operation. Each test starts from an emptied EntityStore holding one company and ANN,
 * who has two punches on a day three days back. Tests then read the stored multi-card, match
 * result, task and task detail rows and the forms the view showed. matchForm reads dept and day,
 * so it only works after the setup has run.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

class CardMatchPluginTest {

    /**
     * The period on the form is day..day, while the company and ANN's file run a month either side
     * of it.
     */
    private final LocalDate day = LocalDate.now().minusDays(3);
    private final LocalDate from = day.minusMonths(1);
    private final LocalDate to = day.plusMonths(1);
    /**
     * JUnit 5 makes a new instance for each test by default, so the host and every field start
     * fresh per test.
     */
    private final FormHost host = new FormHost();
    private Company company;
    private long org;
    private long dept;
    private AttPerson ann;

    @BeforeEach
    void company() {
        // Emptying the store keeps the rows(...)[0] lookups and the length counts down to this
        // test's own data.
        EntityStore.clear();
        company = WtpmTestData.company(from, to);
        org = company.org;
        dept = company.adminOrg;
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, from, to);
        // The 8:50 punch is the one the first test expects as the first effective point of ANN's
        // multi card.
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(8, 50));
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(18, 30));
    }

    /** The launch form for day..day with the admin org in its first org row. */
    private FormView matchForm(long adminOrg) {
        // The org entry row has to exist before orgtype and orgname are set at index 0, and the
        // type is set before the name.
        FormView view = host.openForm("wtpm_cardmatch", new CardMatchPlugin());
        host.setValue(view, "startdate", date(day));
        host.setValue(view, "enddate", date(day));
        host.setValue(view, "selectorg", Boolean.TRUE);
        view.getModel().createNewEntryRow("orgentity");
        host.setValue(view, "orgtype", "haos_adminorghr", 0);
        host.setValue(view, "orgname", adminOrg, 0);
        return view;
    }

    private static Set<Long> taskFiles() {
        // Several detail rows for one file collapse into one element, so callers compare against
        // single-element sets.
        return Arrays.stream(rows("wtpm_matchtaskdetail")).map(row -> row.getLong("attfileboid"))
                .collect(Collectors.toSet());
    }

    private static FormShowParameter lastShown(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        // Uses the last shown form; if nothing was shown, get(-1) throws
        // IndexOutOfBoundsException.
        return shown.get(shown.size() - 1);
    }

    @Test
    void matchOfAnAdminOrgRunsTheTaskAndShowsItsDetail() {
        FormView view = matchForm(dept);

        // A successful match writes the multi card, one result row carrying the form's version and
        // a task, then opens the task detail for that task.
        host.invokeOperation(view, "match");

        DynamicObject card = rows("wtpm_multicard", new QFilter("attperson", "=", ann.personId))[0];
        assertEquals(date(day.atTime(8, 50)), card.getDynamicObjectCollection("entryentity").get(0)
                .getDate("effectivepoint"));
        DynamicObject result = rows("wtpm_matchresult")[0];
        assertEquals(view.getModel().getValue("version"), result.getString("version"));
        DynamicObject task = rows("wtpm_matchtask")[0];
        // Only one task row exists after emptying the store, so index 0 is the task this match
        // created.
        assertEquals("ALL_FINISHED", task.getString("taskstatus"));
        FormShowParameter detail = lastShown(view);
        assertEquals("wtpm_matchtaskdetail", detail.getFormId());
        assertEquals(task.getLong("id"), (long) detail.getCustomParam("task"));
    }

    @Test
    void excludedPersonsAndFilesOutsideThePeriodStayOutOfTheTask() {
        // BOB's file ends ten days before day, so it lies outside the period. DAN sits in another
        // admin org.
        AttPerson bob = WtpmTestData.attPerson("BOB", org, dept, company.tz, WtpmTestData.MULTI_CARD, from,
                day.minusDays(10));
        AttPerson cat = company.person("CAT", WtpmTestData.MULTI_CARD);
        long sales = WtpmTestData.adminOrg("SALES", org);
        WtpmTestData.attPerson("DAN", org, sales, company.tz, WtpmTestData.MULTI_CARD, from, to);
        FormView view = matchForm(dept);

        FormHost.F7 exclude = host.openF7(view, "excludeattperson", 0);
        // The exclude picker lists every file of the chosen org, BOB's out-of-period file
        // included. The expected order matches only while file ids grow in creation order.
        assertEquals(Arrays.asList(ann.fileId, bob.fileId, cat.fileId), exclude.getRows().stream()
                .map(row -> row.getLong("id")).sorted().collect(Collectors.toList()));
        exclude.pick(cat.fileId);
        host.invokeOperation(view, "getdetail");
        // getdetail shows the files left after CAT is excluded. BOB is still listed here and drops
        // out only when the match runs.
        assertEquals(Arrays.asList(ann.fileId, bob.fileId), lastShown(view).getCustomParam("ids"));
        host.invokeOperation(view, "match");

        assertEquals(Collections.singleton(ann.fileBoId), taskFiles());
    }

    @Test
    void personsAddedThroughTheFilePickerAreMatched() {
        AttPerson bob = company.person("BOB", WtpmTestData.MULTI_CARD);
        AttPerson old = WtpmTestData.attPerson("OLD", org, dept, company.tz, WtpmTestData.MULTI_CARD, from,
                day.minusDays(10));
        FormView view = host.openForm("wtpm_cardmatch", new CardMatchPlugin());
        host.setValue(view, "startdate", date(day));
        host.setValue(view, "enddate", date(day));
        // Choosing by person instead of by org means the files come from the personentity rows
        // that attfilef7 fills.
        host.setValue(view, "selectperson", Boolean.TRUE);

        host.openF7(view, "attfilef7", 0).pick(bob.fileId, old.fileId);
        DynamicObjectCollection persons = view.getModel().getEntryEntity("personentity");
        // The picked files land in the person rows in pick order.
        assertEquals(Arrays.asList(bob.fileId, old.fileId), persons.stream().map(row -> row.getLong("attfile.id"))
                .collect(Collectors.toList()));
        host.invokeOperation(view, "match");

        // OLD was picked but its file ends before the period, so only BOB reaches the task.
        assertEquals(Collections.singleton(bob.fileBoId), taskFiles());
    }

    @Test
    void anOrgPickedOnceIsNotOfferedAgainForTheSameType() {
        long sales = WtpmTestData.adminOrg("SALES", org);
        FormView view = matchForm(dept);
        // A second org row of the same type: its name picker should leave out dept, which row 0
        // already holds.
        view.getModel().createNewEntryRow("orgentity");
        host.setValue(view, "orgtype", "haos_adminorghr", 1);

        FormHost.F7 orgs = host.openF7(view, "orgname", 1);

        assertEquals(Collections.singletonList(sales), orgs.getRows().stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList()));
        // Row 1 has no org name yet, so opening the exclude picker for it returns null and leaves
        // a tip instead.
        assertNull(host.openF7(view, "excludeattperson", 1));
        assertEquals("请选择组织名称", view.getNotices(FormView.TIP).get(0));
    }

    @Test
    void matchIsRefusedWithoutOrgNameOrFilesForReversedDatesOrAnExistingVersion() {
        FormView view = matchForm(WtpmTestData.adminOrg("SALES", org));
        // SALES has no attendance files, so the first match fails with the no-files error. The
        // later errors are appended, hence indices 1 to 3.
        host.invokeOperation(view, "match");
        assertEquals(CardMatchKDString.notAuthAttFiles(), view.getNotices(FormView.ERROR).get(0));

        host.setValue(view, "orgname", null, 0);
        // A refused operation returns null from invokeOperation.
        assertNull(host.invokeOperation(view, "match"));
        assertEquals("请选择组织名称", view.getNotices(FormView.ERROR).get(1));

        host.setValue(view, "orgname", dept, 0);
        host.setValue(view, "startdate", date(day.plusDays(1)));
        host.invokeOperation(view, "match");
        assertEquals("开始日期不能大于结束日期", view.getNotices(FormView.ERROR).get(2));
        // A reversed period stops before any result row is written.
        assertEquals(0, rows("wtpm_matchresult").length);

        host.setValue(view, "startdate", date(day));
        host.invokeOperation(view, "match");
        // The first match here succeeds. Running it again with the same version is refused, so
        // exactly one result row remains.
        assertNull(host.invokeOperation(view, "match"));
        assertEquals(view.getModel().getValue("version") + "任务已存在", view.getNotices(FormView.ERROR).get(3));
        assertEquals(1, rows("wtpm_matchresult").length);
    }
}
