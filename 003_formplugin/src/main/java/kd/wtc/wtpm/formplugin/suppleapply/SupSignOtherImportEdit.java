/*
 * Imports SupSign bills filed for other people. initImportData lets BillCommonService fill three
 * maps keyed by number from the source rows. afterImportData then reads each imported bill's
 * attfilebasef7 number and sets attfile, personid and attfilebasef7 from those maps. The maps are
 * instance state shared by the two events, so initImportData has to run first.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.mvc.bill.BillModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 为他人申请补签单导入
 */
public class SupSignOtherImportEdit extends HRCoreBaseBillEdit {

    /**
     * Lookups filled by initImportData; the same number keys an attfilebasef7 value, a person and
     * an attendance file.
     */
    private Map<String, DynamicObject> numberTop1Map = new HashMap<>(16);
    private Map<String, DynamicObject> numberPersonMap = new HashMap<>(16);
    private Map<String, DynamicObject> numberAttFileBoMap = new HashMap<>(16);

    @Override
    public void initImportData(InitImportDataEventArgs args) {
        super.initImportData(args);
        BillCommonService.getInstance().initBillImportData(this.getView(), args.getSourceDataList(), numberTop1Map, numberPersonMap, numberAttFileBoMap);
    }

    @Override
    public void afterImportData(ImportDataEventArgs args) {
        super.afterImportData(args);
        BillModel billModel = (BillModel) args.getSource();
        DynamicObject dataEntity = billModel.getDataEntity(true);
        DynamicObject attFileF7Dy = dataEntity.getDynamicObject("attfilebasef7");
        // A row without an attfilebasef7 or without a number is left as imported, with no check.
        if(attFileF7Dy == null){
            return;
        }
        String number = attFileF7Dy.getString("number");
        if(HRStringUtils.isEmpty(number)){
            return;
        }
        // 校验档案，不通过则取消导入
        DynamicObject attFile = numberAttFileBoMap.get(number);
        // attFile is null when the number was not loaded into the map. judgeAttFile returns a
        // non-empty message when the file fails its check.
        String attFileError = BillCommonService.getInstance().judgeAttFile(attFile, BillTypeEnum.SUPPLEMENTBILL.getBillName());
        if(HRStringUtils.isNotEmpty(attFileError)){
            args.addCancelMessage(0, -1, attFileError);
            // A failed file check cancels the import of this bill and records the message.
            args.setCancel(true);
            return;
        }
        // All three fields come from maps keyed by the same number, so they describe the same
        // file.
        dataEntity.set("attfile", attFile);
        dataEntity.set("personid", numberPersonMap.get(number));
        dataEntity.set("attfilebasef7", numberTop1Map.get(number));
    }
}
