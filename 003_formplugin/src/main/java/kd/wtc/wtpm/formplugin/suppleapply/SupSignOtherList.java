/*
 * Drives the list of the wtpm_supsignpc bill. Change operations and hyperlink clicks are routed to
 * SupSignChangeService. Import operations get SupSignOtherImportPlugin attached, so imported rows
 * pass through its date normalization. Filtering, the data provider, the date range search and the
 * reason-type column all use wtpm_supsigninfo entry keys, so those keys must change together.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.listop.ImportData;
import kd.bos.list.IListColumn;
import kd.bos.list.events.MultiFieldsSortEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtpm.business.signcard.SupSignChangeService;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignCommonViewHelper;

/**
 * 补签申请(其他)列表插件
 **/
public class SupSignOtherList extends SupSignList {

    public SupSignOtherList() {
        super();
        // originalFormId is an inherited field; setting it here points the shared list logic at
        // the wtpm_supsignpc bill.
        originalFormId = "wtpm_supsignpc";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the change operation gets extra checks from SupSignChangeService; other operations
        // continue with the base handling alone.
        if (HRStringUtils.equals("change", operateKey)) {
            SupSignChangeService.getInstance().beforeDoOperationOfChange(args, this.getView());
        }

        // For an import, the descriptor built below is appended to the plugins list in the import
        // parameter. If no list exists yet, a new one is stored in the parameter first, so the
        // added entry is in the map the import reads.
        Object source = args.getSource();
        if (source instanceof ImportData) {
            Map<String, Object> importPluginMap = new LinkedHashMap<>(16);
            importPluginMap.put("FPK", "");
            importPluginMap.put("Type", 0);
            importPluginMap.put("Description", "kd.wtc.wtpm.formplugin.suppleapply.SupSignOtherImportPlugin");
            importPluginMap.put("RowKey", 0);
            importPluginMap.put("ClassName", "kd.wtc.wtpm.formplugin.suppleapply.SupSignOtherImportPlugin");
            importPluginMap.put("DisplayName", "");
            importPluginMap.put("Enabled", true);
            importPluginMap.put("BizAppId", "");
            importPluginMap.put("Inherit", false);
            ImportData importData = (ImportData) source;
            Map<String, Object> parameter = importData.getParameter();
            Object pluginObjs = parameter.get("plugins");
            List<Map<String, Object>> plugins;
            if (pluginObjs != null) {
                // An existing plugins value is assumed to be an ArrayList of maps; any other type
                // makes this cast throw.
                plugins = (ArrayList<Map<String, Object>>) pluginObjs;
            } else {
                plugins = new ArrayList<>(1);
                parameter.put("plugins", plugins);
            }
            plugins.add(importPluginMap);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // There is no super call, so SupSignChangeService's handling replaces the base list's
        // hyperlink behaviour.
        SupSignChangeService.getInstance().launchList(args, this.getView());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The plain and the applyreason-based reason-type keys are passed together to the
        // inherited handleFilter.
        handleFilter(setFilterEvent, "wtpm_supsigninfo.reasontype", "wtpm_supsigninfo.applyreason.reasontype");
    }

    @Override
    public void setMultiSortFields(MultiFieldsSortEvent multiFieldsSortEvent) {
        super.setMultiSortFields(multiFieldsSortEvent);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces any provider set by the base call, using the same two reason-type keys that
        // setFilter passes to handleFilter.
        args.setListDataProvider(new SupSignListProvider("wtpm_supsigninfo.reasontype", "wtpm_supsigninfo.applyreason.reasontype", getView()));
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // After the base search logic, applies the sign-date range handling for the SUPPLE bill
        // parameters to the wtpm_supsigninfo.signdate field.
        SupSignCommonViewHelper.handleSupSignDateFilterRange(this.getView(), args, BillSystemParamConfigEnum.SUPPLE, "wtpm_supsigninfo.signdate");
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 允许空值参与排序和过滤
        List<IListColumn> listColumns = args.getListColumns();
        Optional<IListColumn> any = listColumns.stream()
                .filter(item -> "wtpm_supsigninfo.reasontype".equals(item.getListFieldKey())).findAny();
        any.ifPresent(iListColumn -> iListColumn.setBlankFieldCanOrderAndFilter(true));
    }
}
