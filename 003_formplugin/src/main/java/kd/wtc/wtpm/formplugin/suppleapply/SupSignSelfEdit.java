/*
 * Extends the personal sign-date application form. When an existing bill opens, the window title
 * becomes the bill caption plus the name of its attfile, if it has one. A new bill is pre-filled
 * only when it passes the inherited attfile check and was opened from an abnormality. In that case
 * its first entry row is filled from the serialized abnormality detail passed in the custom
 * parameters, and then handleExOp runs.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.predata.wtbd.PreDataReason;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.sign.mobile.MobSupSignBusiness;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignViewHelper;

/**
 * 补签申请(个人)编辑页面
 */
public class SupSignSelfEdit extends SupSignBillEdit {

    public SupSignSelfEdit() {
        super();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        if (!(formShowParameter instanceof BillShowParameter)) {
            return;
        }
        Object pkId = ((BillShowParameter) formShowParameter).getPkId();
        // Only bills opened with a primary key, meaning existing ones, are retitled. The record is
        // reloaded from wtpm_supsignself to read its attfile.
        if (pkId != null) {
            String caption = ResManager.loadKDString("补签申请", "SupSignSelfEdit_0", "wtc-wtpm-formplugin", new Object[0]);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_supsignself");
            DynamicObject dy = helper.queryOne(pkId);
            DynamicObject attFile = dy.getDynamicObject("attfile");
            if (attFile != null) {
                caption = caption + "-" + attFile.getLocaleString("name");
            }
            formShowParameter.setCaption(caption);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Pre-filling happens only for new bills, and only when attFilePropertyChanged returns
        // true.
        if (billShowParameter.getBillStatus().equals(BillOperationStatus.ADDNEW)) {
            boolean checkPass = attFilePropertyChanged();
            if (checkPass) {
                //处理异常补签
                handleExSupple();
                handleExOp();
            }
        }
    }

    /**
     * 处理异常打开时的交互逻辑
     */
    private void handleExSupple() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("isAbnormal");
        // Runs only when isAbnormal equals Boolean true. A missing or undecodable abnormalDetail
        // leaves the form unchanged.
        if (Objects.equals(customParam, true)) {
            String exDetailStr = (String) formShowParameter.getCustomParam("abnormalDetail");
            if (HRStringUtils.isEmpty(exDetailStr)) {
                return;
            }
            AbnormalDealModel abnormalDealModel = (AbnormalDealModel) SerializationUtils.deSerializeFromBase64(exDetailStr);
            if (abnormalDealModel == null) {
                return;
            }
            Date signDate = null;
            String accessTag = null;
            int suppleWorkTime = -1;
            String abnormalDateStr = abnormalDealModel.getAbnormalDate();
            String shouldCardTime = null;
            // The abnormality date, parsed as yyyy-MM-dd, gives the default sign date.
            if (!HRStringUtils.isEmpty(abnormalDateStr)) {
                signDate = WTCDateUtils.str2Date(abnormalDateStr, "yyyy-MM-dd");
            }
            AbnormalDealModel.AbnormalDetail abnormalDetail = abnormalDealModel.getSelectedAbnormal();
            if (abnormalDetail != null) {
                shouldCardTime = abnormalDetail.getShouldCardTime();
                // A should-card time in yyyy-MM-dd HH:mm:ss overrides the sign date with its date
                // part. Its time becomes seconds since midnight, for example 08:30:00 gives
                // 8*3600+30*60 = 30600. Text in any other shape makes LocalDateTime.parse throw.
                if (HRStringUtils.isNotEmpty(shouldCardTime)) {
                    LocalDateTime localDateTime = LocalDateTime.parse(shouldCardTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    signDate = WTCDateUtils.toDate(localDateTime.toLocalDate());
                    suppleWorkTime = localDateTime.toLocalTime().toSecondOfDay();
                } else {
                    String abnormalTime = abnormalDetail.getAbnormalTime();
                    if (!HRStringUtils.isEmpty(abnormalTime)) {
                        // Without a should-card time, the abnormality time is read in ISO local
                        // time form, so 18:00 gives 64800 seconds. If neither time is present,
                        // suppleWorkTime stays -1.
                        LocalTime localTime = LocalTime.parse(abnormalTime);
                        suppleWorkTime = localTime.toSecondOfDay();
                    }
                }
                accessTag = abnormalDetail.getCardType();
            }
            Long attFileBo = (Long) this.getView().getFormShowParameter().getCustomParam("attfile");
            // Time zone defaults for row 0 are set only when the caller passed an attfile value,
            // read here as a Long.
            if (attFileBo != null) {
                SupSignViewHelper.setTimeZoneDefaultValue(this.getView(), 0, signDate, attFileBo);
            }
            // The reason is always the preset PD_1010_S. The point tag is derived from the raw
            // abnormality date and the should-card time, and either of these may be null.
            long reasonId = PreDataReason.PD_1010_S;
            String pointTag = MobSupSignBusiness.getInstance().getPointTag(abnormalDateStr, shouldCardTime);
            int index = 0;
            // Every value goes into the first entry row, and the entry grid is refreshed
            // afterwards so the values appear.
            this.getModel().setValue("signdate", signDate, index);
            this.getModel().setValue("suppleworktime", suppleWorkTime, index);
            this.getModel().setValue("applyreason", reasonId, index);
            this.getModel().setValue("accesstag", accessTag, index);
            this.getModel().setValue("pointtag", pointTag, index);
            this.getView().updateView("entryentity");
        }
    }

    @Override
    protected void setNoPersonStyle(boolean havePerson) {
        super.setNoPersonStyle(havePerson);
        this.getView();
    }
}
