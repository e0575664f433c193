/*
 * Exercises MobileSupSignFormPlugin on two mobile bills: the self bill wtpm_supsignself_m and the
 * bill for others wtpm_supsignpc_addm. Setup empties the store, rosters ANN only on yesterday,
 * links a supplement rule, plan and monthly count setting of 3 to her file, and signs ANN in.
 * Setting a sign point fills the row's date, seconds, time zone and quota tip. Child pages (org
 * list, person picker, reason type page) are answered through closeShown, which hands data back to
 * the bill the way a user pick would. The request context is reset after each test.
 */
package kd.wtc.wtpm.formplugin.sign.mobile;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.business.mobile.suppleapply.MobileSupSignServiceImpl;

/** The mobile supplementary-sign bill: applicant, sign time checked against plan and quota, saved. */
class MobileSupSignFormPluginTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private final FormHost host = new FormHost();
    private long org;
    private long tz;
    private long rule;
    private AttPerson ann;

    @BeforeEach
    void company() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(2), day.plusMonths(2));
        org = company.org;
        tz = company.tz;
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, day, day);
        rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        WtpmTestData.supplePlan(rule, company.from, company.to, ann.fileBoId);
        // The count of 3 is the monthly quota that appears in the signtimestip text.
        WtpmTestData.countSet(rule, "B", 3);
        // Signing ANN in makes her the applicant that a self bill fills in by itself.
        WtpmTestData.signIn(ann.personId);
    }

    @AfterEach
    void signOut() {
        // A fresh RequestContext stops ANN's sign-in from leaking into the next test.
        RequestContext.set(new RequestContext());
    }

    @Test
    void selfBillGetsTheApplicantAndTheCheckedSignTimeAndOpensItsDetailPage() {
        // One bill already on file for ANN on day, so the quota tip below reads 1 applied and 2
        // remaining.
        long submitted = WtpmTestData.supSignBill("wtpm_supsignpc", "B1", ann, org, 0L, tz, "B", day.atTime(18, 0));
        BillView bill = host.openBill("wtpm_supsignself_m", null, new MobileSupSignFormPlugin());
        assertEquals("ANN", ((Label) bill.getControl("labelsignman")).getText());
        assertEquals(ann.fileBoId, bill.getModel().getDataEntity().getLong("attfile.id"));

        // Setting the 9:00 point fills the row's date, its time of day as 9 * 3600 = 32400
        // seconds, the time zone and the quota tip.
        host.setValue(bill, "signpoint", WtpmTestData.date(day.atTime(9, 0)), 0);

        assertEquals(WtpmTestData.date(day), bill.getModel().getValue("signdate", 0));
        assertEquals(9 * 3600, bill.getModel().getValue("suppleworktime", 0));
        assertEquals(tz, ((DynamicObject) bill.getModel().getValue("timezone", 0)).getLong("id"));
        assertEquals(day.getMonthValue() + "月可补签次数：3次，已申请：1次，剩余：2次。",
                bill.getModel().getValue("signtimestip", 0));
        host.invokeOperation(bill, "save");
        // Excluding the pre-made bill's id leaves the row that this save created.
        DynamicObject saved = rows("wtpm_supsignself", new QFilter("id", "!=", submitted))[0];
        assertEquals(ann.personId, saved.getLong("personid.id"));
        FormShowParameter detail = bill.getShownForms().get(0);
        assertEquals("wtpm_supsignself_tempm", detail.getFormId());
        // The detail page gets the new bill's id as a String in pkId.
        assertEquals(String.valueOf(saved.getLong("id")), detail.getCustomParam("pkId"));
    }

    @Test
    void selfBillOpenedFromAnExceptionIsFilledWithItsMissingPunch() {
        AbnormalDealModel.AbnormalDetail missing = new AbnormalDealModel.AbnormalDetail();
        missing.setCardType("on");
        missing.setCardTypePointName("1");
        missing.setShouldCardTime(day + " 09:00:00");
        AbnormalDealModel exception = new AbnormalDealModel();
        exception.setAbnormalDate(day.toString());
        exception.setSelectedAbnormal(missing);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtpm_supsignself_m");
        parameter.setCustomParam("isAbnormal", Boolean.TRUE);
        // The exception travels to the form as a Base64-serialized AbnormalDealModel, flagged by
        // isAbnormal.
        parameter.setCustomParam("abnormalDetail", SerializationUtils.serializeToBase64(exception));

        BillView bill = (BillView) host.open(parameter, new MobileSupSignFormPlugin());

        assertEquals("ANN", ((Label) bill.getControl("labelsignman")).getText());
        // The missing punch's expected time fills the sign point. Its card type fills accesstag
        // and the tag becomes MANUAL_CURRENT.
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), bill.getModel().getValue("signpoint", 0));
        assertEquals(WtpmTestData.date(day), bill.getModel().getValue("signdate", 0));
        assertEquals("on", bill.getModel().getValue("accesstag", 0));
        assertEquals(PointTagEnum.MANUAL_CURRENT.getCode(), bill.getModel().getValue("pointtag", 0));
        // With no earlier bill, the quota tip shows 0 applied and all 3 remaining.
        assertEquals(day.getMonthValue() + "月可补签次数：3次，已申请：0次，剩余：3次。",
                bill.getModel().getValue("signtimestip", 0));
    }

    /** The child form last shown by the view, closed with the data it returns. */
    private FormShowParameter closeShown(BillView view, Object returnData) {
        // Takes the most recently shown child page, returns the data to the bill and closes the
        // child.
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        FormView child = (FormView) host.getView(shown.getPageId());
        child.returnDataToParent(returnData);
        host.close(child);
        return shown;
    }

    /** On the bill for others: the org chosen on the mobile org list (after confirming), then the person. */
    private BillView billForAnn() {
        BillView bill = host.openBill("wtpm_supsignpc_addm", null, new MobileSupSignFormPlugin());
        // Opening the org picker first asks for confirmation. Answering Yes brings up the mobile
        // org list.
        host.openF7(bill, "org", 0);
        host.answerConfirm(bill, MessageBoxResult.Yes);
        ListSelectedRowCollection orgs = new ListSelectedRowCollection();
        orgs.add(new ListSelectedRow(org));
        assertEquals("bos_mobileorglist", closeShown(bill, orgs).getFormId());
        host.click(bill, "flexsignmantext");
        Map<String, String> person = new HashMap<>();
        person.put("personid", String.valueOf(ann.personId));
        person.put("attfile", String.valueOf(ann.fileBoId));
        // The person picker returns string ids: personid is the person, attfile the file's bo id
        // and id the file id.
        person.put("id", String.valueOf(ann.fileId));
        assertEquals("wtbs_selectperson", closeShown(bill, person).getFormId());
        return bill;
    }

    @Test
    @SuppressWarnings("unchecked")
    void billForOthersTakesThePickedPersonAndAReasonOfTheRuleWithItsPolicy() {
        long reason = WtpmTestData.reason("FORGOT");
        // Links the reason to ANN's rule with the policy text "one a month", which the bill later
        // shows as attpolicy.
        WtpmTestData.ruleReason(rule, reason, "one a month");
        BillView bill = billForAnn();
        assertEquals(org, bill.getModel().getDataEntity().getLong("org.id"));
        assertEquals("ANN", ((Label) bill.getControl("labelsignman")).getText());
        host.setValue(bill, "signpoint", WtpmTestData.date(day.atTime(9, 0)), 0);

        host.click(bill, "flexapplyreason");
        FormShowParameter typePage = bill.getShownForms().get(bill.getShownForms().size() - 1);
        List<Map<String, String>> items = (List<Map<String, String>>) typePage.getCustomParam("items");
        // The reason type page lists the rule's reasons as text items; FORGOT is the only one
        // here.
        assertEquals("FORGOT", items.get(0).get("text"));
        // the type page returns the picked reason with its policy (ISupSignService.getSupplePolicyByReason)
        Map<String, String> picked = new HashMap<>(items.get(0));
        picked.put("supsignexpid", String.valueOf(new MobileSupSignServiceImpl()
                .getSupplePolicyByReason(ann.fileBoId, reason, WtpmTestData.date(day)).get().getPolicyId()));
        closeShown(bill, picked);

        assertEquals(reason, ((DynamicObject) bill.getModel().getValue("applyreason", 0)).getLong("id"));
        assertEquals("one a month", ((DynamicObject) bill.getModel().getValue("attpolicy", 0)).getString("content"));
    }

    @Test
    void aFutureSignTimeIsRefusedAndABillWithoutPersonOrSignTimeIsNotSaved() {
        BillView self = host.openBill("wtpm_supsignself_m", null, new MobileSupSignFormPlugin());
        // Day plus two is tomorrow, so the point is in the future and is refused. The quota tip
        // stays empty.
        host.setValue(self, "signpoint", WtpmTestData.date(day.plusDays(2).atTime(9, 0)), 0);
        assertEquals("不能申请未来日期，请修改。", self.getNotices(FormView.TIP).get(0));
        assertEquals("", self.getModel().getValue("signtimestip", 0));

        BillView nobody = host.openBill("wtpm_supsignpc_addm", null, new MobileSupSignFormPlugin());
        // The bill for others has no person yet and is refused. The next bill has a person but no
        // sign point and is also refused.
        host.invokeOperation(nobody, "save");
        BillView noTime = billForAnn();
        host.invokeOperation(noTime, "save");

        // Neither bill reaches the store.
        assertEquals(0, rows("wtpm_supsignpc").length);
        assertEquals("请先选择补签人员。", nobody.getNotices(FormView.ERROR).get(0));
        assertEquals("请填写“单据分录”第1行：“补签时间”。", noTime.getNotices(FormView.ERROR).get(0));
    }

    @Test
    void cardsAreAddedUpToTenAndTheFocusedOneIsDeletedAfterConfirmation() {
        BillView bill = host.openBill("wtpm_supsignself_m", null, new MobileSupSignFormPlugin());
        for (int i = 0; i < 10; i++) {
            // Ten clicks leave ten rows and one message about the ten-row limit.
            host.click(bill, "flexaddentry");
        }
        assertEquals(10, bill.getModel().getEntryEntity("entryentity").size());
        assertEquals("补签明细10", bill.getModel().getValue("billentryname", 9));
        // Each added row is named with its 1-based position and gets the time zone.
        assertEquals(tz, ((DynamicObject) bill.getModel().getValue("timezone", 9)).getLong("id"));
        assertEquals("补签信息数量最大为10条。", bill.getNotices(FormView.MESSAGE).get(0));

        host.selectEntryRows(bill, "entryentity", 3);
        host.click(bill, "vectordelete");
        // Deleting the focused row waits for the Yes answer; after it one row is gone.
        host.answerConfirm(bill, MessageBoxResult.Yes);

        assertEquals(9, bill.getModel().getEntryEntity("entryentity").size());
    }
}
