/*
 * Lists the per-archive result rows of one supplementary-sign task, split by a tab key that the
 * parent detail form writes into this view's page cache. setFilter limits rows to the task id from
 * the custom parameters, plus the status filter for the current tab. The data provider and column
 * hook add a hyperlinked desc column, which reads as a detail link on rows with matchstatus 2 or
 * 4. Clicking that link checks view permission on the task log entity and looks up the detail
 * row's archive, task and sub-task ids. It then opens a modal list of exception details filtered
 * by those ids.
 */
package kd.wtc.wtpm.formplugin.suppleapply.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskFactoryService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

/**
 * 表单插件:补签申请-补签结果
 */
public class BillApplyTaskDetailList extends HRCoreBaseList {
    /**
     * Maps each tab key to the matchstatus filter it adds; the total tab admits only codes 1 and
     * 2. A tab key missing from the map adds no status filter, so the list shows every row of the
     * task.
     */
    private static final Map<String, QFilter> TABKEYFILTERMAP;
    static {
        TABKEYFILTERMAP = new HashMap<>(4);
        TABKEYFILTERMAP.put("totaltab", new QFilter(
                "matchstatus", "in",
                Lists.newArrayList("1", "2")));
        TABKEYFILTERMAP.put("successtab", new QFilter(
                "matchstatus", "=",
                BillApplyTaskDetailStatus.SUCCESS.code));
        TABKEYFILTERMAP.put("failtab", new QFilter(
                "matchstatus", "=",
                BillApplyTaskDetailStatus.FAIL.code));
        TABKEYFILTERMAP.put("notruntab", new QFilter(
                "matchstatus", "=",
                BillApplyTaskDetailStatus.NOTRUN.code));
    }

    public BillApplyTaskDetailList() {
    }

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // 关闭自定义汇总
        args.setEnableCustomSum(false);
    }

    @Override
    public void setFilter(SetFilterEvent args) {
        super.setFilter(args);
        String tabKey = getPageCache().get("tabkey");
        // Until the parent form has written a tab key into the page cache, the id = 0 filter keeps
        // the list from loading rows.
        if (HRStringUtils.isEmpty(tabKey)) {
            // 无tabKey不查询
            args.getQFilters().add(new QFilter("id", "=", 0L));
        } else {
            FormShowParameter formParam = getView().getFormShowParameter();
            Map<String, Object> customParams = formParam.getCustomParams();
            // The unboxing cast throws if the taskid custom param is absent;
            // BillApplyTaskLogDetailPlugin sets it when it embeds this list.
            long taskId = (long) customParams.get("taskid");
            QFilter qFilter = new QFilter("taskid", "=", taskId);
            QFilter statusFilter = TABKEYFILTERMAP.get(tabKey);
            if (statusFilter != null) {
                qFilter.and(statusFilter);
            }
            args.getQFilters().add(qFilter);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // This tab key is read once from the form's custom parameters when the provider is
        // created, not from the page cache that setFilter reads, so later tab switches do not
        // change it.
        String tabKey = getView().getFormShowParameter().getCustomParam("tabkey");
        // Rows whose matchstatus is 2 or 4 get the detail link text in desc. Other rows keep
        // whatever desc the query returned.
        Set<String> failStatus = Sets.newHashSet("2", "4");
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // Empty pages and the success tab are returned untouched.
                if (CollectionUtils.isEmpty(rows) || "successtab".equals(tabKey)) {
                    return rows;
                }
                rows.forEach(row -> {
                    if (failStatus.contains(row.getString("matchstatus"))) {
                        row.set("desc", ResManager.loadKDString("查看详情", "BillApplyTaskDetailList_0",
                                "wtc-wtpm-formplugin"));
                    }
                });
                return rows;
            }
        });
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        String tabKey = getView().getFormShowParameter().getCustomParam("tabkey");
        // On the success tab no exception-reason column is added, which matches the data provider
        // writing no link text there.
        if ("successtab".equals(tabKey)) {
            // 成功的话，不加查看详情列
            return;
        }
        // 生成详情列信息
        List<IListColumn> columnList = args.getListColumns();
        ListColumn col = new ListColumn();
        col.setCaption(new LocaleString(ResManager.loadKDString("异常原因",
                "BillApplyTaskDetailList_1", "wtc-wtpm-formplugin")));
        // The key desc is the field name that billListHyperLinkClick matches and that the data
        // provider fills.
        col.setKey("desc");
        col.setListFieldKey("desc");
        col.setFieldName("desc");
        col.setFixed(false);
        // Only a hyperlink column sends its clicks to billListHyperLinkClick; column filtering and
        // sorting are turned off for it.
        col.setHyperlink(true);
        col.setColumnFilter(false);
        col.setColumnOrder(false);
        columnList.add(col);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // 取消默认事件
        args.setCancel(true);
        BillListHyperLinkClickEvent clickEvent =
                (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        String fieldName = args.getFieldName();
        // 查看结果列，如果异常结果，查看详情，根据查看详情权限判断
        if (HRStringUtils.equalsIgnoreCase(fieldName,"desc")) {
            String taskCategory = getView().getFormShowParameter().getCustomParam("taskCategory");
            // Without permission, checkHasViewDetailRight has already shown an error notification
            // and nothing is opened.
            boolean hasRight = checkHasViewDetailRight(taskCategory);
            if (hasRight) {
                // 生成详情列表
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.getOpenStyle().setInlineStyleCss(getStyle());
                listShowParameter.setCaption(SupSignKDString.exceptionReason());
                listShowParameter.setFormId("wtpm_listborderless");
                listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                listShowParameter.setBillFormId(BillApplyTaskFactoryService
                        .getExDetailEntityId(taskCategory));
                // The clicked row's primary key is the task-detail record id, which
                // getExDetailFilter uses to find the archive, task and sub-task ids.
                Long detailId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
                listShowParameter.getListFilterParameter().getQFilters()
                        .add(getExDetailFilter(detailId));
                getView().showForm(listShowParameter);
            }
        }
    }

    /**
     * 查看详情权限校验
     *
     */
    private boolean checkHasViewDetailRight(String taskCategory) {
        RequestContext ctx = RequestContext.get();
        long currUserId = ctx.getCurrUserId();
        String appNumber = "wtpm";
        String entityId = "wtpm_signcardtasklog";
        // For category wtpm_supsign the check uses the wtpm_supsigntasklog entity in app wtam. Any
        // other or null category uses wtpm_signcardtasklog in app wtpm.
        if ("wtpm_supsign".equals(taskCategory)) {
            appNumber = "wtam";
            entityId = "wtpm_supsigntasklog";
        }
        boolean hasRight = PermissionServiceHelper.hasViewPermission(currUserId, appNumber,
                entityId);
        if (!hasRight) {
            getView().showErrorNotification(SupSignKDString.noViewLogDetailRight());
        }
        return hasRight;
    }

    /**
     * 获取详情过滤条件
     *
     */
    private QFilter getExDetailFilter(long detailId) {
        // Reads the detail record by id from the category's task-detail entity. It then builds a
        // filter on attfileid, taskid and subtaskid, so the popup shows only that archive's
        // exception rows for that run.
        String taskCategory = getView().getFormShowParameter().getCustomParam("taskCategory");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(
                BillApplyTaskFactoryService.getTaskDetailEntityId(taskCategory));
        String queryFiled = "attfileboid,taskid,subtaskid";
        DynamicObject data = helper.queryOriginalOne(queryFiled,
                new QFilter[]{new QFilter("id", QCP.equals, detailId)});
        long attFileId = data.getLong("attfileboid");
        long taskId = data.getLong("taskid");
        long subTaskId = data.getLong("subtaskid");
        // 获取档案详情
        QFilter qFilter = new QFilter("attfileid", QCP.equals, attFileId);
        qFilter.and("taskid", QCP.equals, taskId);
        qFilter.and("subtaskid", QCP.equals, subTaskId);
        return qFilter;
    }

    /**
     * Fixed 1000 by 600 size for the modal exception-detail list.
     */
    private StyleCss getStyle() {
        StyleCss style = new StyleCss();
        style.setWidth("1000");
        style.setHeight("600");
        return style;
    }
}
