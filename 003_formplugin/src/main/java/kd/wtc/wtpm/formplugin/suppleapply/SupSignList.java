/*
 * Drives the SupSign bill list: it limits rows to isnewbill = 1 in descending id order, colours
 * the billstatus cell of each row, and routes list operations. Operations in SUPSIGN_OP_LIST are
 * cancelled in beforeDoOperation and shown in a confirm dialog. When the user confirms,
 * confirmCallBack runs them through handleOp. handleOp reloads the selected bills and first offers
 * the operation to BillUnifyService, then falls back to OperationServiceHelper. Option variables
 * travel from beforeDoOperation to handleOp through the page cache key optionvariablescache. For
 * export, beforeQueryOfExport widens and stores the select list, and afterQueryOfExport reuses it
 * to re-query every version of each exported bill and label it with its change number.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtpm.business.signcard.SignCardHelperFactory;
import kd.wtc.wtpm.business.signcard.SupSignChangeService;
import kd.wtc.wtpm.constants.suppleapply.BillOperationConstants;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

import org.apache.commons.lang3.StringUtils;

public class SupSignList extends HRCoreBaseBillList {
    /**
     * Form id that handleOp passes to SignCardHelperFactory, BillUnifyService and
     * OperationServiceHelper. Nothing in this class assigns it, so it has to be set elsewhere
     * before any operation runs.
     */
    protected String originalFormId;
    /**
     * Select list captured in beforeQueryOfExport, with the appended fields included, so the
     * re-query in afterQueryOfExport returns the same columns as the platform query.
     */
    private String exportSelectFields;

    /**
     * Maps a billstatus code to a CSS foreground colour. A code that is not a key yields null, so
     * that cell gets no colour.
     */
    private static final Map<String, String> BILLSTATUS_COLOR_MAP = new HashMap<>(16);

    static {
        BILLSTATUS_COLOR_MAP.put("A",  "rgb(102, 102, 102)");
        BILLSTATUS_COLOR_MAP.put("B",  "rgb(24, 188, 113)");
        BILLSTATUS_COLOR_MAP.put("C",  "rgb(24, 188, 113)");
        BILLSTATUS_COLOR_MAP.put("D",  "rgb(94, 128, 235)");
        BILLSTATUS_COLOR_MAP.put("F",  "rgb(204, 204, 204)");
        BILLSTATUS_COLOR_MAP.put("E",  "rgb(253, 108, 106)");
        BILLSTATUS_COLOR_MAP.put("G",  "rgb(253, 194, 0)");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Keeps the base class filters and adds isnewbill = 1 on top of them, so only rows with
        // that flag are listed.
        super.setFilter(setFilterEvent);
        setFilterEvent.addCustomQFilter(new QFilter("isnewbill", "=", "1"));
        // 按ID倒序排列
        setFilterEvent.setOrderBy("id desc");
    }


    // 将key对应的过滤条件更名为replaceKey
    public void handleFilter(SetFilterEvent setFilterEvent, String key, String replaceKey) {
        // Renames in place; for key "a" and replaceKey "b", a filter a = 1 becomes b = 1. Each
        // top-level filter is checked, then each filter that getNests(true) returns for it. Key
        // must not be null because key.equals is called on it.
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        for (QFilter qFilter : qFilters) {
            String property = qFilter.getProperty();
            if (key.equals(property)) {
                qFilter.__setProperty(replaceKey);
            }
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest qFilterNest : nests) {
                QFilter nestFilter = qFilterNest.getFilter();
                property = nestFilter.getProperty();
                if (key.equals(property)) {
                    nestFilter.__setProperty(replaceKey);
                }
            }
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String opKey = operate.getOperateKey();
        OperateOption option = operate.getOption();
        // Tags the operation as started from the list. Like every other option variable, the tag
        // is then cached so handleOp can copy it onto the fresh option it builds.
        option.setVariableValue("BILL_LIST_OP", "BILL_LIST_OP_TRUE");
        Map<String, String> variables = option.getVariables();
        if (WTCCollections.isNotEmpty(variables)) {
            // The confirm path reaches handleOp after this event has finished, so the variables
            // outlive it only through this page cache entry.
            getPageCache().put("optionvariablescache", JSON.toJSONString(variables));
        }
        // viewflowchart goes straight to handleOp with args, so that BillUnifyService can cancel
        // the default operation if it handles it. If it does not, the fallback skips viewflowchart
        // and the platform proceeds as usual.
        if ("viewflowchart".equals(opKey)) {
            handleOp(opKey, args);
        } else if (BillOperationConstants.SUPSIGN_OP_LIST.contains(opKey)) {
            // Stops the platform run; the operation is executed from confirmCallBack only after
            // the user confirms.
            args.setCancel(true);
            String opName = operate.getOperateName().getLocaleValue();
            // Inserts the operation's localized name into the confirm template. The opKey becomes
            // the callback id that confirmCallBack checks.
            String message = String.format(Locale.ROOT, SupSignKDString.confimMsg(), opName);
            operate.setConfirmMessage(message);
            this.getView().showConfirm(message, MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(opKey, this));
        } else if ("exportlist_expt".equals(opKey)) {
            Map<String, Object> parameter = operate.getParameter();
            // For this export key, sets the byList parameter to false before the operation
            // continues.
            parameter.put("byList", false);
            operate.setParameter(parameter);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Acts only on a Yes answer to a dialog whose callback id is one of the confirmed
        // operation keys.
        if (BillOperationConstants.SUPSIGN_OP_LIST.contains(callBackId)
            && messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            // Strips a cus_ prefix, so "cus_x" runs as "x". args is null because there is no
            // platform operation left to cancel.
            String targetOp = getTargetOp(callBackId);
            handleOp(targetOp, null);
        }
    }

    /**
     * 列表设置color
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent args) {
        super.beforePackageData(args);
        DynamicObjectCollection pageData = args.getPageData();
        BillList control = this.getControl("billlistap");
        // Cell styles use absolute row indexes. Page index is 1-based, so page 3 with 20 rows per
        // page gives rows 40 to 59.
        int startIndex = (control.getEntryState().getCurrentPageIndex() - 1) * control.getEntryState().getPageRows();
        List<CellStyle> csList = new ArrayList<>(pageData.size());
        for (int index = 0; index < pageData.size(); index++) {
            DynamicObject dynamicObject = pageData.get(index);
            String billStatus = dynamicObject.getString("billstatus");
            CellStyle cs = new CellStyle();
            cs.setFieldKey("billstatus");
            cs.setForeColor(BILLSTATUS_COLOR_MAP.get(billStatus));
            cs.setRow(startIndex + index);
            csList.add(cs);
        }
        control.setCellStyle(csList);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        boolean success = false;
        if (operationResult != null) {
            success = operationResult.isSuccess();
        }
        // Opens the change view only when the change operation succeeded. A null result counts as
        // failure.
        if (success && "change".equals(operateKey)) {
            showChangeView(afterDoOperationEventArgs);
        }
    }

    private void showChangeView(AfterDoOperationEventArgs args) {
        Donothing operator = (Donothing)args.getSource();
        ListSelectedRowCollection listSelectedDatas = operator.getListSelectedData();
        // A null selection simply ends here without opening anything.
        if (listSelectedDatas == null) {
            return;
        }
        Set<ListSelectedRow> selectedSet =
            new HashSet<ListSelectedRow>(listSelectedDatas);
        // Takes one row from an unordered set; with several rows selected, which one is used is
        // not defined. An empty but non-null selection makes next() throw.
        ListSelectedRow row = selectedSet.iterator().next();
        long id = (long)row.getPrimaryKeyValue();
        SupSignChangeService.getInstance().openNewChange(id, getView(), null);
    }

    private void handleOp(String targetOp, BeforeDoOperationEventArgs args) {
        IListView listView = (IListView)getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Duplicate keys collapse in the set. Each primary key must be a Long, or the cast fails.
        Set<Long> billIdSet =
            selectedRows.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper(originalFormId);
        QFilter qFilter = new QFilter("id", "in", billIdSet);
        // Reloads full bill objects for the selected ids through the helper chosen for
        // originalFormId.
        DynamicObject[] dataEntities = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        // 参数设置
        OperateOption operateOption = OperateOption.create();
        String variables = getPageCache().get("optionvariablescache");
        if (HRStringUtils.isNotEmpty(variables)) {
            JSONObject jsonObject = JSON.parseObject(variables);
            if (jsonObject != null) {
                Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                // Entries with null values are dropped. The remaining values are converted to
                // strings before they go onto the new option.
                Set<Map.Entry<String, Object>> collect = entries.stream().filter(item -> item.getValue() != null).collect(Collectors.toSet());
                collect.forEach(entry -> operateOption.setVariableValue(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        // The app id goes in under two variable names, and listOp marks the call as a list
        // operation.
        String appId = this.getView().getFormShowParameter().getAppId();
        operateOption.setVariableValue("currbizappid", appId);
        operateOption.setVariableValue("appnumber", appId);
        operateOption.setVariableValue("listOp", "1");

        // The tuple key tells whether BillUnifyService handled the operation for this form. The
        // value holds its result.
        Tuple<Boolean, OperationResult> resultTuple =
            BillUnifyService.opTargetBillForm(originalFormId, targetOp, operateOption, listView, dataEntities);
        if (resultTuple.getKey()) {
            if (resultTuple.getValue().isSuccess()) {
                String msg = BillUnifyService.getOpSuccessTip(originalFormId, targetOp);
                // The list is refreshed only when a success tip is configured. With an empty tip,
                // nothing is shown or refreshed.
                if (HRStringUtils.isNotEmpty(msg)) {
                    getView().showSuccessNotification(msg);
                    // 通用的刷新列表
                    refreshListData();
                }
            } else {
                BillUnifyService.refreshListData(listView, resultTuple.getValue());
                getView().showOperationResult(resultTuple.getValue());
            }
            // args is non-null only on the viewflowchart path from beforeDoOperation. Cancelling
            // there stops the platform from running the operation a second time.
            if (args != null) {
                args.setCancel(true);
            }
        } else {
            // Fallback when BillUnifyService did not take the operation: runs it directly with the
            // same bills and option.
            handleOp(targetOp, dataEntities, operateOption);
        }

    }

    private void handleOp(String targetOp, DynamicObject[] dataEntities, OperateOption operateOption) {
        if (!"viewflowchart".equals(targetOp)) {
            // viewflowchart 不在此执行操作
            OperationResult result = OperationServiceHelper.executeOperate(targetOp, originalFormId, dataEntities, operateOption);
            if (result.isSuccess()) {
                String msg = BillUnifyService.getOpSuccessTip(originalFormId, targetOp);
                if (HRStringUtils.isNotEmpty(msg)) {
                    getView().showSuccessNotification(msg);
                    // 通用的刷新列表
                    if ("delete".equals(targetOp) || "discard".equals(targetOp)) {
                        refreshAndCleanSelectList();
                    } else {
                        refreshListData();
                    }

                }
            } else {
                // On failure, refreshes the list using the result and then shows the operation
                // result to the user.
                BillUnifyService.refreshListData(getView(), result);
                getView().showOperationResult(result);
            }
        }
    }

    private void refreshAndCleanSelectList() {
        BillUnifyService.refreshAndCleanSelectListData(getView());
    }

    private void refreshListData() {
        BillUnifyService.refreshListData(getView());
    }

    private String getTargetOp(String opKey) {
        // Example: "cus_submit" becomes "submit"; keys without the prefix come back unchanged.
        if (opKey.startsWith("cus_")) {
            return StringUtils.removeStart(opKey, "cus_");
        }
        return opKey;
    }

    private void updateList() {
        // Clears the selection before the refresh, so no stale rows stay selected after the change
        // form closes.
        BillList billlistap = this.getView().getControl("billlistap");
        if (billlistap != null) {
            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Refreshes only for the callback id used when the change form was opened; other closed
        // forms are ignored.
        if (HRStringUtils.equals("sup_change_close_callback", actionId)) {
            updateList();
        }
    }

    @Override
    public void beforeQueryOfExport(BeforeQueryOfExportEvent event) {
        super.beforeQueryOfExport(event);
        String selectFields = event.getSelectFields();
        // 补充后续取数所需的字段
        String fields = String.join(",", selectFields, "tripresontex", "originalid", "ischange", "parent");
        event.setSelectFields(fields);
        // Reads the list back from the event after setting it, so the stored copy is exactly what
        // the platform will query.
        this.exportSelectFields = event.getSelectFields();
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent event) {
        super.afterQueryOfExport(event);

        DynamicObject[] dataArr = event.getQueryValues();
        // A null or empty export leaves the platform's own values untouched.
        if (!(dataArr == null || dataArr.length <= 0)) {
            // Insertion order keeps the exported row order. Each exported bill id maps to its
            // originalid.
            Map<Long, Long> leafBillIdMap = new LinkedHashMap<>(dataArr.length);
            // 按叶子单据id记录原单id
            Arrays.stream(dataArr).forEach(dy -> {
                leafBillIdMap.put(dy.getLong("id"), dy.getLong("originalid"));
            });
            // Loads every row of wtpm_supsignpc that shares one of those original ids, newest id
            // first.
            DynamicObject[] resultDys = HRBaseServiceHelper.create("wtpm_supsignpc")
                    .query(this.exportSelectFields,
                            new QFilter("originalid", "in", leafBillIdMap.values()).toArray(),
                            "id desc");
            List<DynamicObject> result = new ArrayList<>(resultDys.length);
            // Groups the re-queried rows by original id; each group keeps the id desc order of the
            // query.
            Map<Long, List<DynamicObject>> dyMapByOriginalId = Arrays.stream(resultDys).
                    collect(Collectors.groupingBy(dy -> dy.getLong("originalid")));
            leafBillIdMap.forEach((leafId, originalId) -> {
                List<DynamicObject> dys = dyMapByOriginalId.get(originalId);
                if (WTCCollections.isNotEmpty(dys)) {
                    // 存在多条时按叶子单据过滤
                    if (dys.size() > 1) {
                        // With several versions, keeps only the rows leafFilter returns for this
                        // leaf id.
                        dys = BillCommonService.getInstance().leafFilter(leafId, dys, WTCBillChangeEnum.SUP);
                    }
                    // Labels in list order: with three rows, changeNum starts at 2, so the rows
                    // get change labels 2 and 1 and the last gets the SupSignList_1 label. The
                    // post-decrement passes the current value, then lowers it.
                    int changeNum = dys.size() - 1;
                    for (DynamicObject dy : dys) {
                        // Sets the label only when changenum is among the queried properties.
                        if (dy.containsProperty("changenum")) {
                            String changeNumStr;
                            if (changeNum > 0) {
                                changeNumStr = ResManager.loadKDString("第{0}次变更",
                                        "SupSignList_0",
                                        "wtc-wtpm-formplugin",
                                        changeNum--);
                            } else {
                                changeNumStr = ResManager.loadKDString("原单",
                                        "SupSignList_1",
                                        "wtc-wtpm-formplugin");
                            }
                            dy.set("changenum", changeNumStr);
                        }
                    }
                    result.addAll(dys);
                }
            });
            // Custom order keeps the grouped sequence. The result can hold more rows than were
            // exported, one per version.
            event.setCustomOrder(true);
            event.setQueryValues(result.toArray(new DynamicObject[result.size()]));
        }
    }
}
