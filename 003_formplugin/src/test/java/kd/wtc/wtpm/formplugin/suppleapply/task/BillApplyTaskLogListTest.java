/*
 * Tests the task log list of batch supplementary-sign bills, the log's detail form with counts in
 * its tab captions, the task detail list under each tab, and the exception list behind a detail.
 * Setup submits a batch bill by admin org for ANN, who has a shift on day, and DAN, who has none,
 * so the task ends with one success and one failure. The task id is read from the single stored
 * log. Helpers take the last shown form, write one task field to the store, and collect the file
 * bo ids of a list's rows.
 */
package kd.wtc.wtpm.formplugin.suppleapply.task;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.formplugin.suppleapply.SignCardBatchBillEdit;

/** The log of the batch bills' tasks, its detail with the tabs, the task details and their exceptions. */
class BillApplyTaskLogListTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private final FormHost host = new FormHost();
    private AttPerson ann;
    private AttPerson dan;
    private long taskId;

    /** A batch bill submitted for ANN, who passes the checks, and DAN, who has no roster. */
    @BeforeEach
    void submittedBatchBill() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, day, day);
        dan = company.person("DAN", WtpmTestData.MULTI_CARD);
        long rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        WtpmTestData.supplePlan(rule, company.from, company.to, ann.fileBoId, dan.fileBoId);

        BillView bill = host.openBill("wtpm_supsignbatch", null, new SignCardBatchBillEdit());
        host.setValue(bill, "org", company.org);
        host.setValue(bill, "withorg", Boolean.TRUE);
        host.itemClick(bill, "newentry_org");
        // The item click opens the org list; it is found by its page id, the admin org is returned
        // to the bill and the list is closed.
        FormView orgList = (FormView) host.getView(last(bill).getPageId());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(company.adminOrg));
        orgList.returnDataToParent(picked);
        orgList.close();
        // Adds the row that the sign date, the time and the time zone fill.
        bill.getModel().createNewEntryRow("entryentitysupinfo");
        host.setValue(bill, "signdate", WtpmTestData.date(day), 0);
        // 09:00 as 32400 seconds.
        host.setValue(bill, "suppleworktime", LocalTime.of(9, 0).toSecondOfDay(), 0);
        host.setValue(bill, "timezone", company.tz, 0);
        // Saving and submitting in one operation creates the task and its log.
        host.invokeOperation(bill, "saveofsubmit");
        // Setup leaves one log, so row 0 holds the task.
        taskId = rows("wtpm_supsigntasklog")[0].getLong("task.id");
    }

    private static FormShowParameter last(FormView view) {
        // The most recently opened form is the last entry in the shown-form list.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Writes one field of the task to the store, so the views read the new value.
     */
    private void task(String field, Object value) {
        DynamicObject task = EntityStore.loadReference("wtpm_supsigntask", taskId);
        task.set(field, value);
        EntityStore.save(task);
    }

    private static List<Long> files(ListView list) {
        List<Long> files = new ArrayList<>();
        for (DynamicObject row : list.getCurrentRows()) {
            files.add(row.getLong("attfileboid"));
        }
        return files;
    }

    @Test
    void aLogOpensOnTheTabOfItsClickedCountWithTheTasksDetailsAndTheirExceptions() {
        // 3723000 ms is 3723 s = 1 h 2 min 3 s, the text checked next.
        task("timecost", 3723000);
        ListView logs = host.openList("wtpm_supsigntasklog", new BillApplyTaskLogList());
        assertEquals("1小时2分钟3秒", logs.getFormattedValue(0, "task.timecost"));

        // The failed-count link opens the log detail on the failed tab.
        host.clickHyperLink(logs, 0, "task_failedattperson");

        BillShowParameter shown = (BillShowParameter) last(logs);
        assertEquals("wtpm_supsigntasklog", shown.getFormId());
        FormView log = host.open(shown, new BillApplyTaskLogDetailPlugin());
        List<String> captions = new ArrayList<>();
        for (Control page : log.<Tab>getControl("tabap").getItems()) {
            captions.add(((TabPage) page).getText().toString());
        }
        // Two files run, one succeeded, one failed, none left unrun.
        assertEquals("[执行档案数（2）, 成功（1）, 失败（1）, 未执行档案数（0）]", captions.toString());
        ListView details = (ListView) host.open(last(log), new BillApplyTaskDetailList());
        assertEquals("wtpm_supsigntaskdetail", details.getBillFormId());
        // The detail list opened under the failed tab shows only DAN's file.
        assertEquals(Arrays.asList(dan.fileBoId), files(details));

        // DAN's desc link opens the exception list, whose first row says he is not scheduled on
        // day.
        host.clickHyperLink(details, 0, "desc");
        ListShowParameter exceptions = (ListShowParameter) last(details);
        assertEquals("wtpm_supsignexdetail", exceptions.getBillFormId());
        ListView exceptionList = (ListView) host.open(exceptions);
        assertEquals(day + "人员未排班。", exceptionList.getCurrentRows().get(0).getString("exinfo"));

        // Switching to the success tab shows ANN's file in the same detail list.
        host.selectTab(log, "tabap", "successtab");
        assertEquals(Arrays.asList(ann.fileBoId), files(details));
    }

    @Test
    void aLogOpensOnlyWhenItsTaskHasEnded() {
        ListView logs = host.openList("wtpm_supsigntasklog", new BillApplyTaskLogList());
        host.selectListRows(logs, 0);
        // The operation opens the task view with the task id as a custom parameter.
        host.invokeOperation(logs, "taskdetailview");
        assertEquals("wtpm_supsigntaskview", last(logs).getFormId());
        assertEquals(taskId, (long) last(logs).getCustomParam("taskid"));

        // While the task is running or terminating, the billno link only posts a wait tip and
        // opens no bill form.
        task("taskstatus", WTCTaskStatus.RUNNING.getCode());
        host.clickHyperLink(logs, 0, "billno");
        task("taskstatus", WTCTaskStatus.TERMINATING.getCode());
        host.clickHyperLink(logs, 0, "billno");

        assertEquals(Arrays.asList("任务进行中，请稍后。", "任务正在终止，请稍后。"), logs.getNotices(FormView.TIP));
        assertTrue(logs.getShownForms().stream().noneMatch(form -> form instanceof BillShowParameter));
    }
}
