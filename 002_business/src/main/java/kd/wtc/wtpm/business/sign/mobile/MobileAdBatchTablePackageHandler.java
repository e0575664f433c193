/*
 * Mobile table data handler for batch supplementary-sign rows, working in one of two modes fixed
 * by the constructor used. Mode "1" renders one row per detail DynamicObject with the person, sign
 * date, work time and reason. Mode "2" renders one row per bill entry with the sign date, work
 * time and reason. Both modes cap the rows at maxShowLine and format dates with the matching
 * column's own date format, or yyyy-MM-dd by default.
 */
package kd.wtc.wtpm.business.sign.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;
import kd.bos.form.mcontrol.mobtable.MobTableRowBuilder;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.DateMobTableColumn;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class MobileAdBatchTablePackageHandler implements IMobTablePackageDataHandler {

    /**
     * Set only in mode "1"; it stays null in mode "2".
     */
    private List<DynamicObject> adBatchDataList;

    /**
     * Set only in mode "2"; it stays null in mode "1".
     */
    private DynamicObjectCollection adBatchInfoColl;

    private int maxShowLine;

    /**
     * "1" or "2" depending on the constructor; handleData treats any value other than "1" as mode
     * "2".
     */
    private String batchSupType;

    public MobileAdBatchTablePackageHandler(List<DynamicObject> adBatchDataList, int maxShowLine) {
        this.adBatchDataList = adBatchDataList;
        this.maxShowLine = maxShowLine;
        this.batchSupType = "1";
    }

    public MobileAdBatchTablePackageHandler(DynamicObjectCollection adBatchInfoColl, int maxShowLine) {
        this.adBatchInfoColl = adBatchInfoColl;
        this.maxShowLine = maxShowLine;
        this.batchSupType = "2";
    }

    @Override
    public MobTableHandleResult handleData(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
        List<MobTableColumn> mobTableColumns = mobTablePackageDataHandlerArgs.getMobTableColumns();
        MobTableHandleResult result = new MobTableHandleResult();
        List<MobTableRowData> mobTableRowDataList = new ArrayList<>(16);

        if ("1".equals(this.batchSupType)) {
            // Caps the row count; for example, 30 rows with maxShowLine 20 give 20 table rows.
            int length = Math.min(adBatchDataList.size(), maxShowLine);
            // The format is taken from the prisigndate column, so date text follows that column's
            // configuration.
            String dateFormat = getDateFormat(mobTableColumns, "prisigndate");
            for (int index = 0; index < length; index++) {
                DynamicObject adBatchData = adBatchDataList.get(index);
                MobTableRowData mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index, mobTableColumns);
                mobTableRowData.setValue("multipriattfile", adBatchData.getString("attfile.name"));
                Date date = adBatchData.getDate("supsigninfo.signdate");
                mobTableRowData.setValue("prisigndate", WTCDateUtils.date2Str(date, dateFormat));
                // Work time is passed as the raw property value, without string conversion.
                mobTableRowData.setValue("prisuppleworktime", adBatchData.get("supsigninfo.suppleworktime"));
                mobTableRowData.setValue("priapplyreason", adBatchData.getString("supsigninfo.applyreason.name"));
                mobTableRowDataList.add(mobTableRowData);
            }
        } else {
            int length = Math.min(adBatchInfoColl.size(), maxShowLine);
            // Mode "2" reads its format from the signdate column instead.
            String dateFormat = getDateFormat(mobTableColumns, "signdate");
            for (int index = 0; index < length; index++) {
                DynamicObject adBatchInfo = adBatchInfoColl.get(index);
                MobTableRowData mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index, mobTableColumns);
                Date date = adBatchInfo.getDate("signdate");
                mobTableRowData.setValue("signdate", WTCDateUtils.date2Str(date, dateFormat));
                mobTableRowData.setValue("suppleworktime", adBatchInfo.get("suppleworktime"));
                mobTableRowData.setValue("applyreason", adBatchInfo.getString("applyreason.name"));
                mobTableRowDataList.add(mobTableRowData);
            }
        }

        result.setMobTableRowDataList(mobTableRowDataList);
        return result;
    }

    @Override
    public Map<String, Object> getFmtInfo(
        MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
        return Collections.emptyMap();
    }

    /**
     * Starts from yyyy-MM-dd and replaces it only when the first column with this field key is a
     * date column that has a non-empty format; a missing column or a non-date column keeps the
     * default.
     */
    private String getDateFormat(List<MobTableColumn> mobTableColumns, String fieldKey) {
        String dateFormat = "yyyy-MM-dd";
        Optional<MobTableColumn> first =
                mobTableColumns.stream().filter(item -> item.getFieldKey().equals(fieldKey)).findFirst();
        if (first.isPresent()) {
            MobTableColumn mobTableColumn = first.get();
            if (mobTableColumn instanceof DateMobTableColumn) {
                DateMobTableColumn dateMobTableColumn = (DateMobTableColumn) mobTableColumn;
                String cusDateFormat = dateMobTableColumn.getDateFormat();
                if (HRStringUtils.isNotEmpty(cusDateFormat)) {
                    dateFormat = cusDateFormat;
                }
            }
        }
        return dateFormat;
    }
}
