/*
 * Stand-in internals (not Kingdee's code): the host's side of the form events, as the Cosmic platform drives
 * them, for one client session. A test or the start opens a form with its plug-ins and acts on it as a user:
 *
 *   FormHost host = new FormHost();
 *   BillView bill = host.openBill("wtpm_supsignpc", null, new SupSignOtherEdit());
 *   host.setValue(bill, "attfilebasef7", fileId);        // beforePropertyChanged / propertyChanged
 *   host.click(bill, "key"); host.itemClick(bill, "item"); bill.invokeOperation("save");
 *   FormHost.F7 f7 = host.openF7(bill, "applyreason", 0); f7.getRows(); f7.pick(reasonId);
 *   host.answerConfirm(view, MessageBoxResult.Yes); childView.close();
 *
 * Opening fires preOpenForm, registerListener, then loadData (a bill with a pk id, read from the store) or
 * afterCreateNewData, then beforeBindData and afterBindData; a list fires setEnableCustomSum,
 * beforeCreateListColumns, beforeCreateListDataProvider and reads its rows (setFilter, beforePackageData,
 * packageData). An operation fires beforeDoOperation, has its plain effect (the store operations through
 * OperationServiceHelper.operate: save writes the bill, submit / audit ... set its status; newentry /
 * deleteentry / refresh / close on the form; any other key has no effect) and fires afterDoOperation. Closing
 * fires beforeClosed and the opener's closedCallBack. What the client does after an event (a tab switched to
 * from code) runs when the outermost host action is done.
 */
package kd.bos.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryState;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.listop.ImportData;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormHost {

    /** Operations whose plain effect is on the stored bill (OperationServiceHelper.operate). */
    private static final Set<String> STORE_OPERATIONS = new HashSet<>(Arrays.asList("save", "submit",
            "submiteffect", "audit", "unsubmit", "unaudit", "discard", "delete"));

    /** The custom param of a pick list that holds the list's other filters (as JSON). */
    public static final String OTHER_FILTERS = "_otherFilters_";

    private final Map<String, FormView> views = new LinkedHashMap<>();
    private final Map<String, F7> shownF7 = new HashMap<>();
    private final Deque<Runnable> clientActions = new ArrayDeque<>();
    private int depth;

    // ---------------------------------------------------------------- views

    /** A view of this session by page id, or null (closed or never shown). */
    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Makes the view a show parameter asks for (list, bill or form), child of the parent. */
    public FormView createView(FormShowParameter parameter, FormView parent) {
        FormView view;
        if (parameter instanceof ListShowParameter) {
            view = new ListView(this, parameter, parent);
        } else if (parameter instanceof BillShowParameter) {
            view = new BillView(this, parameter, parent, FormLayout.of(parameter.getFormId()));
        } else {
            view = new FormView(this, parameter, parent, FormLayout.of(parameter.getFormId()));
        }
        views.put(parameter.getPageId(), view);
        return view;
    }

    public void postClientAction(Runnable action) {
        clientActions.add(action);
    }

    private <T> T run(Supplier<T> action) {
        depth++;
        boolean done = false;
        try {
            T result = action.get();
            done = true;
            return result;
        } finally {
            depth--;
            if (depth == 0) {
                if (done) {
                    while (!clientActions.isEmpty()) {
                        Runnable next = clientActions.poll();
                        run(() -> {
                            next.run();
                            return null;
                        });
                    }
                } else {
                    clientActions.clear();
                }
            }
        }
    }

    private void run(Runnable action) {
        run(() -> {
            action.run();
            return null;
        });
    }

    // ---------------------------------------------------------------- opening

    public FormView openForm(String formId, IFormPlugin... plugins) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, plugins);
    }

    /** Opens a bill: new when pkId is null, the stored bill otherwise. */
    public BillView openBill(String formId, Object pkId, IFormPlugin... plugins) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return (BillView) open(parameter, plugins);
    }

    public ListView openList(String billFormId, IFormPlugin... plugins) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return (ListView) open(parameter, plugins);
    }

    /**
     * Opens the form of the show parameter with these plug-ins. A form shown by another (its view made by
     * showForm) opens in that view, keeping its parent.
     */
    public FormView open(FormShowParameter parameter, IFormPlugin... plugins) {
        return run(() -> doOpen(parameter, plugins));
    }

    private FormView doOpen(FormShowParameter parameter, IFormPlugin... plugins) {
        FormView view = views.get(parameter.getPageId());
        if (view == null || view.isOpened()) {
            view = createView(parameter, null);
        }
        for (IFormPlugin plugin : plugins) {
            view.addPlugin(plugin);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(view, parameter);
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.preOpenForm(preOpen);
        }
        if (preOpen.isCancel()) {
            view.setClosed(true);
            views.remove(view.getPageId());
            return view;
        }
        EventObject event = view.event();
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.registerListener(event);
        }
        if (view instanceof ListView) {
            initList((ListView) view);
        } else {
            AbstractFormDataModel model = view.getModel();
            Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
            if (pkId != null && !Long.valueOf(0L).equals(pkId)) {
                LoadDataEventArgs load = new LoadDataEventArgs(view,
                        EntityStore.loadReference(model.getEntityNumber(), pkId));
                for (IFormPlugin plugin : view.getPlugins()) {
                    plugin.loadData(load);
                }
                if (load.getDataEntity() == null) {
                    throw new IllegalStateException("no " + model.getEntityNumber() + " with id " + pkId);
                }
                model.setDataEntity(load.getDataEntity());
            } else {
                model.createNewData();
                for (IFormPlugin plugin : view.getPlugins()) {
                    plugin.afterCreateNewData(event);
                }
                model.setDataChanged(false);
            }
        }
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.beforeBindData(event);
        }
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.afterBindData(event);
        }
        view.setOpened(true);
        return view;
    }

    // ---------------------------------------------------------------- user actions on a form

    /** The user enters a value (a header field, or an entry field in the entry's current row). */
    public void setValue(IFormView view, String key, Object value) {
        run(() -> view.getModel().setValue(key, value));
    }

    public void setValue(IFormView view, String key, Object value, int rowIndex) {
        run(() -> view.getModel().setValue(key, value, rowIndex));
    }

    /** The user clicks a control: its click listeners get click with the control as source. */
    public void click(IFormView view, String key) {
        run(() -> {
            FormView formView = (FormView) view;
            Control control = formView.getControl(key);
            if (control == null) {
                control = new Control();
                control.setKey(key);
                control.setView(view);
            }
            EventObject event = new EventObject(control);
            for (ClickListener listener : formView.getClickListeners(key)) {
                listener.click(event);
            }
        });
    }

    /** The user clicks a toolbar item: beforeItemClick (may cancel), then itemClick. */
    public void itemClick(IFormView view, String itemKey) {
        run(() -> {
            List<ItemClickListener> listeners = ((FormView) view).getItemClickListeners();
            BeforeItemClickEvent before = new BeforeItemClickEvent(view, itemKey, null);
            for (ItemClickListener listener : listeners) {
                listener.beforeItemClick(before);
            }
            if (!before.isCancel()) {
                ItemClickEvent event = new ItemClickEvent(view, itemKey, null);
                for (ItemClickListener listener : listeners) {
                    listener.itemClick(event);
                }
            }
        });
    }

    /** The user selects a page of a tab. */
    public void selectTab(IFormView view, String tabKey, String pageKey) {
        run(() -> {
            Tab tab = view.getControl(tabKey);
            tab.fireTabSelected(pageKey);
        });
    }

    /** Focuses and selects rows of an entry grid. */
    public void selectEntryRows(IFormView view, String entryKey, int... rows) {
        EntryGrid grid = view.getControl(entryKey);
        if (grid != null) {
            grid.selectRows(rows);
        } else if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(entryKey, rows[0]);
        }
    }

    /** The user answers the form's last open confirmation: the listener's plug-in gets confirmCallBack. */
    public void answerConfirm(IFormView view, MessageBoxResult result) {
        run(() -> {
            List<FormView.Confirmation> confirmations = ((FormView) view).getConfirmations();
            for (int i = confirmations.size() - 1; i >= 0; i--) {
                FormView.Confirmation confirmation = confirmations.get(i);
                if (!confirmation.isAnswered()) {
                    confirmation.setAnswered(true);
                    ConfirmCallBackListener listener = confirmation.getListener();
                    listener.getPlugin().confirmCallBack(
                            new MessageBoxClosedEvent(view, listener.getCallBackId(), result));
                    return;
                }
            }
            throw new IllegalStateException("no open confirmation on " + view);
        });
    }

    /** The client asks a mobile table for its rows. */
    public List<MobTableRowData> packageMobTable(IFormView view, String key) {
        return run(() -> {
            MobTable table = view.getControl(key);
            return table.packageData();
        });
    }

    // ---------------------------------------------------------------- operations

    /**
     * Runs an operation of the view (what IFormView.invokeOperation does).
     *
     * @return its result, or null when a plug-in cancelled it
     */
    public OperationResult invokeOperation(FormView view, String operateKey) {
        return run(() -> {
            FormLayout layout = view instanceof ListView
                    ? FormLayout.of(((ListView) view).getBillFormId()) : view.getLayout();
            LocaleString name = new LocaleString(layout.getOperationName(operateKey));
            ListSelectedRowCollection selected = new ListSelectedRowCollection();
            FormOperate source;
            if (view instanceof ListView) {
                selected.addAll(((ListView) view).getSelectedRows());
                source = "importdata".equalsIgnoreCase(operateKey) ? new ImportData(operateKey, name)
                        : new Donothing(operateKey, name, selected);
            } else {
                source = new FormOperate(operateKey, name);
            }
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(source, selected);
            for (IFormPlugin plugin : view.getPlugins()) {
                plugin.beforeDoOperation(before);
            }
            if (before.isCancel()) {
                return null;
            }
            OperationResult result = effect(view, layout.getOperationType(operateKey), selected);
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(source, operateKey, result);
            for (IFormPlugin plugin : view.getPlugins()) {
                plugin.afterDoOperation(after);
            }
            return result;
        });
    }

    private OperationResult effect(FormView view, String type, ListSelectedRowCollection selected) {
        OperationResult result = new OperationResult();
        if (STORE_OPERATIONS.contains(type)) {
            if (view instanceof ListView) {
                String entity = ((ListView) view).getEntityTypeId();
                for (ListSelectedRow row : selected) {
                    DynamicObject bill = EntityStore.loadReference(entity, row.getPrimaryKeyValue());
                    if (bill == null) {
                        result.setSuccess(false);
                        result.setMessage("no " + entity + " with id " + row.getPrimaryKeyValue());
                        continue;
                    }
                    OperationServiceHelper.operate(type, entity, bill);
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
            } else {
                AbstractFormDataModel model = view.getModel();
                DynamicObject bill = model.getDataEntity();
                OperationServiceHelper.operate(type, model.getEntityNumber(), bill);
                result.getSuccessPkIds().add(bill.getPkValue());
                model.setDataChanged(false);
                if (view.getFormShowParameter() instanceof BillShowParameter && !"delete".equals(type)) {
                    ((BillShowParameter) view.getFormShowParameter()).setPkId(bill.getPkValue());
                }
            }
            return result;
        }
        FormLayout layout = view.getLayout();
        switch (type) {
            case "newentry":
                view.getModel().createNewEntryRow(layout.getOperationEntry(type));
                break;
            case "deleteentry":
                String entry = layout.getOperationEntry(type);
                EntryGrid grid = view.getControl(entry);
                int row = grid != null ? grid.getEntryState().getFocusRow()
                        : view.getModel().getEntryCurrentRowIndex(entry);
                view.getModel().deleteEntryRow(entry, row);
                break;
            case "refresh":
                refresh(view);
                break;
            case "close":
                doClose(view);
                break;
            default:
                break;
        }
        return result;
    }

    private void refresh(FormView view) {
        if (view instanceof ListView) {
            doRefreshList((ListView) view);
            return;
        }
        FormShowParameter parameter = view.getFormShowParameter();
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pkId == null ? null
                : EntityStore.loadReference(view.getModel().getEntityNumber(), pkId);
        if (stored != null) {
            view.getModel().setDataEntity(stored);
        }
    }

    // ---------------------------------------------------------------- F7

    /**
     * The user clicks a base data field's button in a row: beforeF7Select, then the pick list shows.
     *
     * @return the pick list, or null when a listener cancelled (or sent the user to another field's list,
     * which is then the one returned)
     */
    public F7 openF7(IFormView view, String fieldKey, int rowIndex) {
        return run(() -> {
            FormView formView = (FormView) view;
            String entry = formView.getModel().entryOf(fieldKey);
            if (entry != null) {
                selectEntryRows(view, entry, rowIndex);
            }
            shownF7.remove(view.getPageId());
            BasedataEdit edit = view.getControl(fieldKey);
            edit.click();
            return shownF7.get(view.getPageId());
        });
    }

    /** What BasedataEdit.click does: fires beforeF7Select on its listeners and shows the pick list. */
    public F7 showF7(FormView view, String fieldKey) {
        return run(() -> {
            BasedataEdit edit = view.getControl(fieldKey);
            String entry = view.getModel().entryOf(fieldKey);
            int row = entry == null ? 0 : view.getModel().getEntryCurrentRowIndex(entry);
            ListShowParameter parameter = ShowFormHelper.createShowListForm(
                    view.getLayout().getBaseEntity(fieldKey), edit instanceof MulBasedataEdit);
            List<String> otherFilters = new ArrayList<>();
            for (QFilter filter : parameter.getListFilterParameter().getQFilters()) {
                otherFilters.add(String.valueOf(filter));
            }
            parameter.setCustomParam(OTHER_FILTERS, JSON.toJSONString(otherFilters));
            DynamicSimpleProperty property = new DynamicSimpleProperty();
            property.setName(fieldKey);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, row, parameter, "click");
            for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
                listener.beforeF7Select(event);
            }
            if (event.isCancel()) {
                return null;
            }
            for (QFilter filter : event.getCustomQFilters()) {
                if (filter != null) {
                    parameter.getListFilterParameter().getQFilters().add(filter);
                }
            }
            view.showForm(parameter);
            F7 f7 = new F7(this, view, fieldKey, row, parameter);
            shownF7.put(view.getPageId(), f7);
            return f7;
        });
    }

    private void pick(F7 f7, Object... primaryKeys) {
        run(() -> {
            ListView list = (ListView) views.get(f7.getParameter().getPageId());
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            for (Object key : primaryKeys) {
                rows.add(new ListSelectedRow(key));
            }
            if (f7.getParameter().getCloseCallBack() != null) {
                list.returnDataToParent(rows);
                doClose(list);
                return;
            }
            if (list != null) {
                doClose(list);
            }
            Object value = f7.getParameter().isMultiSelect() ? primaryKeys
                    : primaryKeys.length == 0 ? null : primaryKeys[0];
            f7.view.getModel().setValue(f7.fieldKey, value, f7.row);
        });
    }

    /** A base data pick list that is shown: the rows the user could pick, and picking them. */
    public static final class F7 {

        private final FormHost host;
        private final FormView view;
        private final String fieldKey;
        private final int row;
        private final ListShowParameter parameter;

        F7(FormHost host, FormView view, String fieldKey, int row, ListShowParameter parameter) {
            this.host = host;
            this.view = view;
            this.fieldKey = fieldKey;
            this.row = row;
            this.parameter = parameter;
        }

        public ListShowParameter getParameter() {
            return parameter;
        }

        /** The rows of the base data the list shows: all that meet its filters (the listeners' included). */
        public DynamicObjectCollection getRows() {
            ListView list = (ListView) host.getView(parameter.getPageId());
            list.getBillList().getEntryState().setPageRows(0);
            host.refreshList(list);
            return list.getCurrentRows();
        }

        /** The user picks rows: returned to the list's close call-back if it has one, else set in the field. */
        public void pick(Object... primaryKeys) {
            host.pick(this, primaryKeys);
        }
    }

    // ---------------------------------------------------------------- closing

    /** What IFormView.close does: beforeClosed, then the opener's closedCallBack with the returned data. */
    public void close(FormView view) {
        run(() -> doClose(view));
    }

    private void doClose(FormView view) {
        if (view.isClosed()) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(view);
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.beforeClosed(event);
        }
        view.setClosed(true);
        views.remove(view.getPageId());
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(
                    new ClosedCallBackEvent(view, callBack.getActionId(), view.getReturnData()));
        }
    }

    // ---------------------------------------------------------------- lists

    private static List<AbstractListPlugin> listPlugins(FormView view) {
        List<AbstractListPlugin> plugins = new ArrayList<>();
        for (IFormPlugin plugin : view.getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                plugins.add((AbstractListPlugin) plugin);
            }
        }
        return plugins;
    }

    private void initList(ListView list) {
        EnableCustomSumEvent sum = new EnableCustomSumEvent(list);
        BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs(list, list.getColumns());
        BeforeCreateListDataProviderArgs provider = new BeforeCreateListDataProviderArgs(list);
        for (AbstractListPlugin plugin : listPlugins(list)) {
            plugin.setEnableCustomSum(sum);
        }
        for (AbstractListPlugin plugin : listPlugins(list)) {
            plugin.beforeCreateListColumns(columns);
        }
        for (AbstractListPlugin plugin : listPlugins(list)) {
            plugin.beforeCreateListDataProvider(provider);
        }
        list.setProvider(provider.getListDataProvider() == null ? new ListDataProvider()
                : provider.getListDataProvider());
        doRefreshList(list);
    }

    /** Reads the list's current page again (what ListView.refresh does). */
    public void refreshList(ListView list) {
        run(() -> doRefreshList(list));
    }

    /** The filters and order of the list, after its plug-ins' setFilter. */
    private SetFilterEvent listFilter(ListView list) {
        List<QFilter> filters = new ArrayList<>();
        ListShowParameter parameter = list.getListShowParameter();
        if (parameter != null) {
            filters.addAll(parameter.getListFilterParameter().getQFilters());
            if (parameter.getListFilterParameter().getFilter() != null) {
                filters.add(parameter.getListFilterParameter().getFilter());
            }
        }
        filters.addAll(list.getSearchFilters());
        SetFilterEvent event = new SetFilterEvent(list, filters, null);
        for (AbstractListPlugin plugin : listPlugins(list)) {
            plugin.setFilter(event);
        }
        return event;
    }

    private void doRefreshList(ListView list) {
        SetFilterEvent filter = listFilter(list);
        List<QFilter> filters = new ArrayList<>(filter.getQFilters());
        filters.addAll(filter.getCustomQFilters());
        ListDataProvider provider = list.getProvider();
        if (provider == null) {
            provider = new ListDataProvider();
            list.setProvider(provider);
        }
        provider.setEntityNumber(list.getEntityTypeId());
        provider.setQFilters(filters);
        provider.setOrderByExpr(filter.getOrderBy());
        List<ListField> fields = new ArrayList<>();
        for (IListColumn column : list.getColumns()) {
            ListField field = new ListField(column.getListFieldKey());
            field.setFieldName(column.getFieldName());
            fields.add(field);
        }
        provider.setListFields(fields);
        EntryState state = list.getBillList().getEntryState();
        int start = (state.getCurrentPageIndex() - 1) * state.getPageRows();
        DynamicObjectCollection rows = provider.getData(start, state.getPageRows());
        list.setCurrentRows(rows);
        BeforePackageDataEvent before = new BeforePackageDataEvent(list, rows);
        for (AbstractListPlugin plugin : listPlugins(list)) {
            plugin.beforePackageData(before);
        }
        for (int i = 0; i < rows.size(); i++) {
            for (IListColumn column : list.getColumns()) {
                PackageDataEvent event = new PackageDataEvent(
                        new AbstractColumnDesc(column.getKey(), column.getListFieldKey()) { }, rows.get(i));
                for (AbstractListPlugin plugin : listPlugins(list)) {
                    plugin.packageData(event);
                }
                if (event.getFormatValue() != null) {
                    list.setFormattedValue(i, column.getKey(), event.getFormatValue());
                }
            }
        }
    }

    /** Selects rows of the list's current page. */
    public void selectListRows(ListView list, int... rows) {
        list.selectRows(rows);
    }

    /** The user clicks a row of the list: it is focused and selected, then listRowClick. */
    public void clickListRow(ListView list, int row) {
        run(() -> {
            list.selectRows(row);
            ListRowClickEvent event = new ListRowClickEvent(list, row, list.getSelectedRows().get(0));
            for (AbstractListPlugin plugin : listPlugins(list)) {
                plugin.listRowClick(event);
            }
        });
    }

    /**
     * The user clicks a hyperlink cell: billListHyperLinkClick; unless cancelled, the bill of the row opens
     * (beforeShowBill, then showForm).
     */
    public void clickHyperLink(ListView list, int row, String fieldName) {
        run(() -> {
            DynamicObject data = list.getCurrentRows().get(row);
            ListSelectedRow current = new ListSelectedRow(data.getPkValue());
            current.setBillNo(data.getString("billno"));
            HyperLinkClickArgs args = new HyperLinkClickArgs(
                    new BillListHyperLinkClickEvent(list.getBillList(), fieldName, row, current));
            for (AbstractListPlugin plugin : listPlugins(list)) {
                plugin.billListHyperLinkClick(args);
            }
            if (args.isCancel()) {
                return;
            }
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(list.getBillFormId());
            bill.setPkId(data.getPkValue());
            BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(list, bill);
            for (AbstractListPlugin plugin : listPlugins(list)) {
                plugin.beforeShowBill(event);
            }
            if (!event.isCancel()) {
                list.showForm(bill);
            }
        });
    }

    /** The user searches: filterContainerSearchClick, then the list reads its rows with the search's filters. */
    public void searchList(ListView list, Map<String, List<Object>> commonFilter, List<QFilter> filters) {
        run(() -> {
            FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(list, commonFilter,
                    new ArrayList<>(filters));
            for (AbstractListPlugin plugin : listPlugins(list)) {
                plugin.filterContainerSearchClick(args);
            }
            list.getSearchFilters().clear();
            list.getSearchFilters().addAll(args.getFilterModel().getFilterObject().getFilterResult().getQFilters());
            doRefreshList(list);
        });
    }

    /** The user exports the list: beforeQueryOfExport, the rows of the selected fields, afterQueryOfExport. */
    public DynamicObject[] exportList(ListView list, String selectFields) {
        return run(() -> {
            BeforeQueryOfExportEvent before = new BeforeQueryOfExportEvent(list, selectFields);
            for (AbstractListPlugin plugin : listPlugins(list)) {
                plugin.beforeQueryOfExport(before);
            }
            SetFilterEvent filter = listFilter(list);
            List<QFilter> filters = new ArrayList<>(filter.getQFilters());
            filters.addAll(filter.getCustomQFilters());
            filters.removeIf(f -> f == null);
            String fields = before.getSelectFields();
            if (!(("," + fields.replace(" ", "") + ",").contains(",id,"))) {
                fields = "id," + fields;
            }
            DynamicObjectCollection rows = EntityStore.query(list.getEntityTypeId(), fields,
                    filters.toArray(new QFilter[0]), filter.getOrderBy(), 0);
            AfterQueryOfExportEvent after = new AfterQueryOfExportEvent(list, rows.toArray(new DynamicObject[0]));
            for (AbstractListPlugin plugin : listPlugins(list)) {
                plugin.afterQueryOfExport(after);
            }
            return after.getQueryValues();
        });
    }

    // ---------------------------------------------------------------- import

    /**
     * Imports rows as bills through an import plug-in: setContext, then its beforeSave and save (the bill
     * form's plug-ins in the context get initImportData and afterImportData).
     */
    public ApiResult importBills(BatchImportPlugin plugin, ImportContext context, List<ImportBillData> rows,
                                 ImportLogger logger) {
        return run(() -> plugin.setContext(RequestContext.get(), context, new ArrayList<String>())
                .importData(rows, logger));
    }
}
