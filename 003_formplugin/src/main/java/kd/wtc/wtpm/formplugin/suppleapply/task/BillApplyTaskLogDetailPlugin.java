/*
 * Runs the detail view of one supplementary-sign task. It titles four tab pages with the task's
 * archive counts, embeds the task-detail list in a container, and keeps that list filtered to the
 * selected tab. The embedded list's page id is kept in this page cache under childpageId. After
 * binding and on each tab switch, the plugin writes the tab key into the child's page cache, where
 * BillApplyTaskDetailList.setFilter reads it, and pushes the change to the client. The tab that
 * opens first depends on the list field the user clicked in the task log list.
 */
package kd.wtc.wtpm.formplugin.suppleapply.task;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskFactoryService;

/**
 * 表单插件： 补签任务 任务详情
 */
public class BillApplyTaskLogDetailPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {
    /**
     * Maps the clicked log-list field to the first tab; for example, task_failedattperson opens
     * failtab. Both billno and task_runattperson open totaltab, and any other field yields null.
     */
    private static final Map<String, String> TABKEYMAP;
    static {
        TABKEYMAP = Maps.newHashMapWithExpectedSize(4);
        TABKEYMAP.put("billno", "totaltab");
        TABKEYMAP.put("task_runattperson", "totaltab");
        TABKEYMAP.put("task_succeedattperson", "successtab");
        TABKEYMAP.put("task_failedattperson", "failtab");
        TABKEYMAP.put("task_notrunattperson", "notruntab");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 默认使用查看界面
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // The detail form always opens read-only.
        formShowParameter.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 注册页签切换监听
        Tab tabAp = getView().getControl("tabap");
        // Without this registration tabSelected would never run, and the embedded list would keep
        // its first filter.
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 设置页签文字
        // 设置页签列表
        DynamicObject task = getModel().getDataEntity().getDynamicObject("task");
        // Both calls must run before the code below, because showTaskLogList stores the
        // childpageId that is read next.
        initTabName(task);
        showTaskLogList(task);
        // 设置默认页签
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String tabKey = (String)formShowParameter.getCustomParam("tabkey");
        Tab tab = getView().getControl("tabap");
        String tabKeyName = TABKEYMAP.get(tabKey);
        // 发送子界面参数
        String pageId = getPageCache().get("childpageId");
        if (HRStringUtils.isNotEmpty(pageId)) {
            IFormView childView = getView().getView(pageId);
            if(childView != null) {
                // The tab key is written before sendFormAction so the child list's filter can read
                // it. A null tab name from an unmapped field leaves the child list empty, because
                // its filter then falls back to id = 0.
                childView.getPageCache().put("tabkey", tabKeyName);
                getView().sendFormAction(childView);
            }
        }
        tab.activeTab(tabKeyName);
    }

    /**
     * 初始化页签文字信息
     * @param task 任务
     */
    private void initTabName(DynamicObject task) {
        Tab tab = getView().getControl("tabap");
        // Assumes the tab control holds at least four pages in the order run, success, fail,
        // not-run; fewer pages throw IndexOutOfBoundsException. For example, a task with
        // runattfile 12 shows 12 in parentheses on the first tab.
        TabPage runPage = (TabPage)tab.getItems().get(0);
        String text = ResManager.loadKDString("执行档案数（{0}）",
                "BillApplyTaskLogDetailPlugin_0", "wtc-wtpm-formplugin");
        runPage.setText(new LocaleString(MessageFormat.format(text,task.getLong("runattfile"))));
        TabPage successPage  = (TabPage)tab.getItems().get(1);
        String sucessText = ResManager.loadKDString("成功（{0}）",
                "BillApplyTaskLogDetailPlugin_1", "wtc-wtpm-formplugin");
        successPage.setText(new LocaleString(MessageFormat.format(sucessText ,task.getLong("succeedattfile"))));
        TabPage failPage = (TabPage)tab.getItems().get(2);
        String failText = ResManager.loadKDString("失败（{0}）",
                "BillApplyTaskLogDetailPlugin_2", "wtc-wtpm-formplugin");
        failPage.setText(new LocaleString(MessageFormat.format(failText,task.getLong("failedattfile"))));
        TabPage notRunPage = (TabPage)tab.getItems().get(3);
        String notRunText = ResManager.loadKDString("未执行档案数（{0}）",
                "BillApplyTaskLogDetailPlugin_3", "wtc-wtpm-formplugin");
        notRunPage.setText(new LocaleString(MessageFormat.format(notRunText,task.getLong("notrunattfile"))));
    }

    /**
     * 显示列表
     * @param task 任务
     */
    private void showTaskLogList(DynamicObject task) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long taskId = task.getLong("id");
        // 列表显示设置
        ListShowParameter param = new ListShowParameter();
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey("taskloglistflex");
        String taskCategory = (String)formShowParameter.getCustomParam("taskCategory");
        // The detail entity is chosen by taskCategory, so this one form serves every category that
        // BillApplyTaskFactoryService maps.
        param.setBillFormId(BillApplyTaskFactoryService.getTaskDetailEntityId(taskCategory));
        param.setFormId("wtbs_noborderlist");
        param.setCustomParam("taskid", taskId);
        param.setCustomParam("taskCategory", taskCategory);
        param.setShowTitle(false);
        getView().showForm(param);
        // The page id is read after showForm and cached so that later events can reach the
        // embedded list through getView().getView.
        String pageId = param.getPageId();
        getPageCache().put("childpageId", pageId);
    }


    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String pageId = getPageCache().get("childpageId");
        if (HRStringUtils.isNotEmpty(pageId)) {
            IFormView childView = getView().getView(pageId);
            if(childView != null) {
                // 子界面过滤数据
                String tabKey = tabSelectEvent.getTabKey();
                childView.getPageCache().put("tabkey", tabKey);

                // The child is cast to ListView, so the embedded form must be a list view.
                // Clearing the selection before the refresh drops rows picked under the previous
                // tab.
                ListView subListView = (ListView)childView;
                subListView.clearSelection();
                // 刷新列表内容
                subListView.refresh();
                getView().sendFormAction(subListView);
            }
        }
    }
}
