/*
 * Checks the mobile views and summaries of a batch supplementary-sign bill. The @BeforeEach method
 * builds a company with its admin org DEPT, a sub org SUB under it and a separate org OTHER. ANN
 * and CAT belong to DEPT, BOB to SUB and DAN to OTHER. The bill holds ANN, BOB and DAN, and its
 * scope is DEPT with CAT excluded and DAN attached. Detail views are opened through one FormHost
 * with the bill id and an org id as custom parameters, and the host packages their mobile tables
 * so row values can be read.
 */
package kd.wtc.wtpm.business.sign.mobile;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.vo.mobile.suppleapply.MobileAdBatchOrgPerson;
import kd.wtc.wtpm.vo.mobile.suppleapply.MobileAdBatchOrgPersonItem;

/**
 * The mobile detail of a batch bill over an admin org (its sub org included, one person left out) with an
 * attached person of another org: the persons of an org or the attached ones, the org summary and its controls,
 * the sign tables.
 */
class MobileAdBatchServiceTest {

    /**
     * A fixed date, so the formatted date values asserted in the sign-table test stay the same on
     * every run.
     */
    private final LocalDate day = LocalDate.of(2026, 3, 5);
    private final FormHost host = new FormHost();
    private long dept;
    private long billId;

    @BeforeEach
    void batchBill() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        long org = company.org;
        dept = company.adminOrg;
        // SUB sits under DEPT, so BOB counts among DEPT's persons; OTHER does not, so DAN only
        // appears as an attached person.
        long sub = WtpmTestData.subAdminOrg("SUB", org, dept);
        long other = WtpmTestData.adminOrg("OTHER", org);
        AttPerson ann = company.person("ANN", WtpmTestData.MULTI_CARD);
        AttPerson bob = WtpmTestData.attPerson("BOB", org, sub, company.tz, WtpmTestData.MULTI_CARD, company.from,
                company.to);
        AttPerson cat = company.person("CAT", WtpmTestData.MULTI_CARD);
        AttPerson dan = WtpmTestData.attPerson("DAN", org, other, company.tz, WtpmTestData.MULTI_CARD, company.from,
                company.to);
        // One detail per listed person, ANN, BOB and DAN, each at 09:00 on day; CAT is not in the
        // bill.
        DynamicObject bill = WtpmTestData.batchBill("wtpm_supsignbatch", "BB1", "C", 0L, 0L, 0L, day.atTime(9, 0),
                ann, bob, dan);
        // The scope leaves CAT out of DEPT and attaches DAN, which the later label, counts and
        // lists rely on.
        WtpmTestData.batchScope(bill, dept, Collections.singletonList(cat), Collections.singletonList(dan));
        billId = bill.getLong("id");
    }

    /**
     * The currentOrgId parameter picks which persons the view lists: an org id gives that org's
     * persons, and 0 gives the attached persons, as the first test shows.
     */
    private FormView detailView(long currentOrgId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtpm_supsignbatch_m");
        parameter.setCustomParam("billid", String.valueOf(billId));
        parameter.setCustomParam("currentOrgId", String.valueOf(currentOrgId));
        return host.open(parameter);
    }

    /**
     * Collects the attfile value of each adpubdetail row in table order, so the assertions also
     * check ordering.
     */
    private List<Object> persons(FormView view) {
        List<Object> names = new ArrayList<>();
        for (MobTableRowData row : host.packageMobTable(view, "adpubdetail")) {
            names.add(row.getValue("attfile"));
        }
        return names;
    }

    @Test
    void orgDetailListsItsAndItsSubOrgsPersonsButTheLeftOutOneAndTheAttachedDetailTheOthers() {
        FormView deptView = detailView(dept);
        // A null filter lists all of DEPT's persons: BOB from the sub org is expected before ANN,
        // and CAT is absent.
        MobileAdBatchService.handleAdBatchPubDetailBindData(deptView, null);
        assertEquals(Arrays.asList("BOB", "ANN"), persons(deptView));
        // The exclusion label names CAT and its panel shows, while the max-limit panel stays
        // hidden.
        assertEquals("已排除1人：CAT", ((Label) deptView.getControl("exppersondesclbl")).getText());
        assertTrue(deptView.isVisible("exppersonflex"));
        assertFalse(deptView.isVisible("maxlimitflex"));

        // A search filter for "AN" leaves only ANN, so rebinding the same view replaces the
        // earlier rows.
        MobileAdBatchService.handleAdBatchPubDetailBindData(deptView,
                MobileAdBatchService.getSearchPersonDataFilter("AN"));
        assertEquals(Collections.singletonList("ANN"), persons(deptView));

        // Org id 0 lists only the attached DAN, and this view shows no exclusion panel.
        FormView attachedView = detailView(0L);
        MobileAdBatchService.handleAdBatchPubDetailBindData(attachedView, null);
        assertEquals(Collections.singletonList("DAN"), persons(attachedView));
        assertFalse(attachedView.isVisible("exppersonflex"));
    }

    @Test
    void orgSummaryCountsThePersonsOfEachOrgAndTheAttachedOnesForItsControls() {
        DynamicObject bill = SupSignHelper.queryBatchBillById(billId);
        // Details are fetched with the mobile person query properties, the same field set the
        // service asks for.
        List<DynamicObject> details = SupSignHelper.queryBatchBillDetailByBillId(Lists.newArrayList(billId),
                Boolean.TRUE, MobileAdBatchService.getAdBatchMobilePersonQueryProp());

        MobileAdBatchOrgPerson summary = MobileAdBatchService.getMobileAdBatchOrgPerson(bill, details);

        // Three successful persons, ANN, BOB and DAN. Item 0 is DEPT with 2 persons and 1
        // excluded; item 1 is the attached group with 1 person.
        assertEquals(3, summary.getSuccessPerson());
        MobileAdBatchOrgPersonItem deptItem = summary.getItems().get(0);
        assertEquals("DEPT", deptItem.getOrgName());
        assertEquals(2, deptItem.getTotalPerson());
        assertEquals(1, deptItem.getExpPerson());
        assertEquals("附加人员", summary.getItems().get(1).getOrgName());
        assertEquals(1, summary.getItems().get(1).getTotalPerson());
        // The DEPT flex control nests children under items: child 0 holds the org name and the
        // exclusion label, child 1 the total count.
        Map<String, Object> deptFlex = MobileAdBatchControlService.createDeptFlexControl(deptItem);
        assertEquals(Arrays.asList("DEPT", "已排除1人"), names(child(deptFlex, 0)));
        assertEquals("共2人", names(child(deptFlex, 1)).get(0));
        // The tab control has one tab per summary item, in item order.
        assertEquals(Arrays.asList("DEPT", "附加人员"), names(MobileAdBatchControlService
                .createPubPersonTabAp(summary.getItems()).createControl()));
    }

    /**
     * Control maps nest their children as a list under the items key, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> control, int index) {
        return ((List<Map<String, Object>>) control.get("items")).get(index);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> names(Map<String, Object> control) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) control.get("items")) {
            names.add(item.get("name"));
        }
        return names;
    }

    @Test
    void signTablesShowThePersonsSignsAndOnePersonsSignsInTheColumnsDateFormat() {
        FormView view = detailView(dept);
        List<DynamicObject> signs = SupSignHelper.queryBatchBillDetailByBillId(Lists.newArrayList(billId),
                Boolean.TRUE, MobileAdBatchService.getAdBatchMobileListQueryProp());
        MobTable detailTable = view.getControl("adbatchdetail");
        // The listener installs the handler when the table packages its data, so it must be
        // registered before packageMobTable runs.
        detailTable.addMobTablePackageDataHandlerListener(event -> event.setMobTablePackageDataHandler(
                new MobileAdBatchTablePackageHandler(signs, 2)));
        // ANN's signs: the bill's sign rows that her detail refers to
        DynamicObjectCollection annSigns = SupSignHelper.queryBatchBillById(billId)
                .getDynamicObjectCollection("entryentitysupinfo");
        MobTable infoTable = view.getControl("adbatchinfo");
        // The info table gets its own handler over the bill's sign entry rows, not over the detail
        // list.
        infoTable.addMobTablePackageDataHandlerListener(event -> event.setMobTablePackageDataHandler(
                new MobileAdBatchTablePackageHandler(annSigns, 2)));

        List<MobTableRowData> detailRows = host.packageMobTable(view, "adbatchdetail");
        assertEquals(2, detailRows.size());
        assertEquals("ANN", detailRows.get(0).getValue("multipriattfile"));
        // The sign date is shown as yyyy/MM/dd, and the work time for the 09:00 sign is seconds
        // since midnight, 9 * 3600 = 32400.
        assertEquals("2026/03/05", detailRows.get(0).getValue("prisigndate"));
        assertEquals(9 * 3600, detailRows.get(0).getValue("prisuppleworktime"));
        List<MobTableRowData> infoRows = host.packageMobTable(view, "adbatchinfo");
        // The bill holds one sign row, so the info table has a single row dated day.
        assertEquals(1, infoRows.size());
        assertEquals("2026/03/05", infoRows.get(0).getValue("signdate"));
    }
}
