/*
 * Runs the card-match launch form for one admin org and one day, opens the task detail form it
 * shows, and checks that form. The checks cover the tab counts, the list under each tab, the link
 * to a file's exceptions and the rerun operations. ANN has a card and a shift, EVE a card but no
 * shift dates, and FAY a shift but no card. That gives two files run, one success, one failure and
 * one not run. All forms go through one FormHost, and each new form is opened from the last
 * parameter the previous view showed.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

class CardMatchDetailPluginTest {

    private final LocalDate day = LocalDate.now().minusDays(3);
    private final FormHost host = new FormHost();
    private AttPerson ann;
    private AttPerson eve;
    private AttPerson fay;
    /** The detail form of a task run from the launch form: ANN matched, EVE not rostered, FAY without cards. */
    private FormView detail;

    @BeforeEach
    void finishedTask() {
        EntityStore.clear();
        // User 7 runs the match and so creates the task; the rerun checks compare the current user
        // with that creator.
        RequestContext.get().setCurrUserId(7L);
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, company.from, company.to);
        eve = company.person("EVE", WtpmTestData.MULTI_CARD);
        fay = company.person("FAY", WtpmTestData.NO_CARD, company.from, company.to);

        FormView launch = host.openForm("wtpm_cardmatch", new CardMatchPlugin());
        host.setValue(launch, "startdate", date(day));
        host.setValue(launch, "enddate", date(day));
        host.setValue(launch, "selectorg", Boolean.TRUE);
        launch.getModel().createNewEntryRow("orgentity");
        host.setValue(launch, "orgtype", "haos_adminorghr", 0);
        host.setValue(launch, "orgname", company.adminOrg, 0);
        host.invokeOperation(launch, "match");
        // The match operation shows the detail form last, so the last shown parameter is the one
        // to open.
        detail = host.open(lastShown(launch), new CardMatchDetailPlugin());
    }

    @AfterEach
    void signOut() {
        // Resets the user so a later test does not inherit user 7.
        RequestContext.get().setCurrUserId(0L);
    }

    private static FormShowParameter lastShown(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        // The view must have shown at least one form, or the index would be -1.
        return shown.get(shown.size() - 1);
    }

    /** The user selects the page of the tab: the task's detail list of that page. */
    private ListView tabList(String page) {
        host.selectTab(detail, "tabap", page);
        // Selecting a page makes the detail show that page's list, opened here from the last
        // parameter shown.
        return (ListView) host.open(lastShown(detail), new CardMatchDetailList());
    }

    private static List<Long> files(ListView list) {
        // Sorted by id, so the asserts do not depend on row order.
        return list.getCurrentRows().stream().map(row -> row.getLong("attfileboid.id")).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void detailShowsTheCountsAndReRunsTheSelectedFiles() {
        List<String> captions = ((Tab) detail.getControl("tabap")).getItems().stream().limit(4)
                .map(page -> ((TabPage) page).getText().toString()).collect(Collectors.toList());
        // Only the first four pages are read: 2 run (ANN, EVE) split into 1 success (ANN) and 1
        // failure (EVE), plus 1 not run (FAY).
        assertEquals(Arrays.asList("执行档案数（2）", "成功（1）", "失败（1）", "未执行档案数（1）"), captions);
        assertEquals("totaltab", lastShown(detail).getCustomParam("tabKey"));

        ListView failed = tabList("failtab");
        // Row 0 of the failure list is EVE's, the single failed file.
        host.clickListRow(failed, 0);
        host.invokeOperation(detail, "rerunselect");

        // The rerun adds a second match result whose desc is 重新执行 followed by the first result's
        // version. Its task holds EVE's file alone, and the detail is then shown again for that
        // new task.
        DynamicObject rerun = rows("wtpm_matchresult")[1];
        assertEquals("重新执行" + rows("wtpm_matchresult")[0].getString("version"), rerun.getString("desc"));
        assertEquals(eve.fileBoId, rows("wtpm_matchtaskdetail", new QFilter("taskid", "=", rerun.getLong("task")))
                [0].getLong("attfileboid"));
        assertEquals(rerun.getLong("task"), (long) lastShown(detail).getCustomParam("task"));
    }

    @Test
    void tabsFilterTheRowsAndFailedRowsLinkToTheirExceptions() {
        assertEquals(Arrays.asList(ann.fileBoId, eve.fileBoId), files(tabList("runtab")));
        assertEquals(Arrays.asList(ann.fileBoId), files(tabList("successtab")));
        ListView notRun = tabList("noruntab");
        assertEquals(Arrays.asList(fay.fileBoId), files(notRun));
        // FAY's not-run row shows the link text 查看详情 in desc; clicking it opens the exception list
        // for that file and task.
        assertEquals("查看详情", notRun.getCurrentRows().get(0).getString("desc"));

        host.clickHyperLink(notRun, 0, "desc");

        ListShowParameter exceptions = (ListShowParameter) lastShown(notRun);
        assertEquals("wtpm_matchexdetail", exceptions.getBillFormId());
        assertEquals(fay.fileBoId, (long) exceptions.getCustomParam("attFile"));
        assertEquals(detail.getModel().getDataEntity().getLong("task.id"), (long) exceptions.getCustomParam("taskId"));
    }

    @Test
    void reRunNeedsASelectionTheTasksCreatorAndFilesInItsPeriod() {
        ListView failed = tabList("failtab");
        // Nothing is selected yet, so rerunselect only tips selectOneMore.
        host.invokeOperation(detail, "rerunselect");
        assertEquals(CardMatchKDString.selectOneMore(), detail.getNotices(FormView.TIP).get(0));

        // User 8 did not create the task, so rerunall is refused; tips accumulate, which puts this
        // one at index 1.
        RequestContext.get().setCurrUserId(8L);
        host.invokeOperation(detail, "rerunall");
        assertEquals(CardMatchKDString.onlyRunOwnTask(), detail.getNotices(FormView.TIP).get(1));

        RequestContext.get().setCurrUserId(7L);
        for (DynamicObject file : rows("wtp_attfilebase", new QFilter("boid", "=", eve.fileBoId))) {
            // Setting bsled on each version of EVE's file to ten days before the day makes the
            // selected rerun fail with notAuthAttFiles, and no new match result is added.
            file.set("bsled", date(day.minusDays(10)));
            EntityStore.save(file);
        }
        host.clickListRow(failed, 0);
        host.invokeOperation(detail, "rerunselect");
        assertEquals(CardMatchKDString.notAuthAttFiles(), detail.getNotices(FormView.ERROR).get(0));
        assertEquals(1, rows("wtpm_matchresult").length);

        // rerunall by the creator still goes through and puts both run files into the new task.
        host.invokeOperation(detail, "rerunall");
        DynamicObject rerun = rows("wtpm_matchresult")[1];
        assertEquals(2, rows("wtpm_matchtaskdetail", new QFilter("taskid", "=", rerun.getLong("task"))).length);
    }
}
