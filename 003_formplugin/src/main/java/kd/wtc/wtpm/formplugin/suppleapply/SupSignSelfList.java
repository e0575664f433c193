/*
 * Drives the list of the wtpm_supsignself personal bill. On top of the base filter, rows are
 * narrowed by the data rule that the HR service returns for the current user and app, and
 * reason-type handling is applied on the wtpm_supsigninfoself entry. The data provider, the
 * sign-date range search and the reason-type column use the same entry keys. Change operations and
 * hyperlink clicks are routed to SupSignChangeService.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtpm.business.signcard.SupSignChangeService;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignCommonViewHelper;

/**
 * 补签申请(个人) 列表插件
 */
public class SupSignSelfList extends SupSignList {
    public SupSignSelfList() {
        super();
        // An inherited field that points the shared list logic at the wtpm_supsignself bill.
        originalFormId = "wtpm_supsignself";
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        long currUserId = RequestContext.get().getCurrUserId();
        IHRCSMService ihrcsmService = new HRCSMServiceImpl();
        // The rule is looked up by current user id, the app id the list was opened with, the
        // entity and a fixed key. A null result adds no filter, so the list is not narrowed any
        // further.
        QFilter dataRuleForBdPropFilter = ihrcsmService.getDataRule(currUserId, this.getView().getFormShowParameter().getAppId(), "wtpm_supsignself", "47150e89000000ac", new HashMap<>());
        if (dataRuleForBdPropFilter != null) {
            setFilterEvent.addCustomQFilter(dataRuleForBdPropFilter);
        }
        // The reason-type handling runs after the data rule, using the self entry's plain and
        // applyreason-based keys.
        handleFilter(setFilterEvent, "wtpm_supsigninfoself.reasontype", "wtpm_supsigninfoself.applyreason.reasontype");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces any provider set by the base call, using the same reason-type keys that
        // setFilter passes to handleFilter.
        args.setListDataProvider(new SupSignListProvider("wtpm_supsigninfoself.reasontype", "wtpm_supsigninfoself.applyreason.reasontype", getView()));
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // After the base search logic, applies the SUPPLE sign-date range handling to the
        // wtpm_supsigninfoself.signdate field.
        SupSignCommonViewHelper.handleSupSignDateFilterRange(this.getView(), args, BillSystemParamConfigEnum.SUPPLE, "wtpm_supsigninfoself.signdate");
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // If the reason-type column is present, blank values in it are allowed to take part in
        // sorting and filtering.
        Optional<IListColumn> any = listColumns.stream()
                .filter(item -> "wtpm_supsigninfoself.reasontype".equals(item.getListFieldKey())).findAny();
        any.ifPresent(iListColumn -> iListColumn.setBlankFieldCanOrderAndFilter(true));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // There is no super call, so SupSignChangeService's handling replaces the base list's
        // hyperlink behaviour.
        SupSignChangeService.getInstance().launchList(args, this.getView());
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
    }
}
