/*
 * Edits a SupSign bill filed on behalf of another person. When an existing wtpm_supsignpc bill
 * opens, preOpenForm builds its caption from a label plus the attendance file name. The
 * attfilebasef7 picker is restricted by the data rule of wtpm_supsignpcqueryconf and the app id
 * used for permission checks. After binding, the person-related panels are shown or hidden, and
 * new bills run the inherited attendance file check and handleExOp.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;

public class SupSignOtherEdit extends SupSignBillEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // 使用代码设置单据标题
        FormShowParameter formShowParameter = event.getFormShowParameter();
        // Only bill forms with an existing primary key get a custom caption; new bills keep the
        // default one.
        if (formShowParameter instanceof BillShowParameter) {
            Object pkId = ((BillShowParameter)formShowParameter).getPkId();
            if (pkId != null) {
                String formId = formShowParameter.getFormId();
                if (HRStringUtils.equals("wtpm_supsignpc", formId)) {
                    String caption =
                        ResManager.loadKDString("为他人申请补签", "SupSignOtherEdit_0", "wtc-wtpm-formplugin");
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_supsignpc");
                    // Loads the saved bill to read its attfile. When attfile is null, the caption
                    // is just the label.
                    DynamicObject dy = helper.queryOne(pkId);
                    DynamicObject attFile = dy.getDynamicObject("attfile");
                    if (attFile != null) {
                        caption += "-" + attFile.getLocaleString("name");
                    }
                    formShowParameter.setCaption(caption);
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        BasedataEdit basedataEdit = this.getControl("attfilebasef7");
        // Registers the F7 listener only when the control exists on this form.
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Object personDy = this.getView().getModel().getValue("personid");
        // Without a person, the applyreason field is disabled and the no-person content is shown
        // instead of the person panels.
        if (personDy == null) {
            setNoPersonStyle(false);
            this.getView().setEnable(Boolean.FALSE, 0, new String[] {"applyreason"});
        } else {
            setNoPersonStyle(true);
        }

        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        // The check and handleExOp run only for a bill opened as new, and handleExOp runs only
        // when the check passes.
        if (billShowParameter.getBillStatus().equals(BillOperationStatus.ADDNEW)) {
            boolean checkPass = attFilePropertyChanged();
            if (checkPass) {
                handleExOp();
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
        String propName = beforeF7SelectEvent.getProperty().getName();
        if ("attfilebasef7".equals(propName)) {
            // The app id resolved here drives both the data-rule filter and the org permission
            // settings below, so the picker and its org scope use the same app.
            String checkRightAppId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            QFilter dataRuleForBdProp = SignCardBatchService.getDataRuleForBdProp(
                    "attfilebasef7", "wtpm_supsignpcqueryconf", checkRightAppId);
            beforeF7SelectEvent.addCustomQFilter(dataRuleForBdProp);
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setCustomParam("orgAppId", checkRightAppId);
            formShowParameter.setCustomParam("orgEntityId", "wtpm_supsignpcqueryconf");
            // Tells the picker which entity, app and field (affiliateadminorg of the file) to use
            // for org permission filtering.
            formShowParameter.setCustomParam("orgField", "attfilebasef7.affiliateadminorg");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter,
                    "wtpm_supsignpcqueryconf", checkRightAppId);
        }
    }

    @Override
    protected void setNoPersonStyle(boolean havePerson){
        super.setNoPersonStyle(havePerson);
        IFormView view = this.getView();
        // flexpanelap11 and personsum show only with a person, and nopersoncontent only without
        // one.
        view.setVisible(havePerson, "flexpanelap11", "personsum");
        view.setVisible(!havePerson, "nopersoncontent");
    }
}
