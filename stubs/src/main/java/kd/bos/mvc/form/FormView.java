/*
 * Stand-in internals (not Kingdee's code): the form view behind IFormView, made and driven by
 * kd.bos.form.FormHost. It holds the show parameter, the data model, the page cache, the plug-ins, the
 * controls the form's layout declares (each keeps its own state: text, collapse, must-input ...), which keys
 * are visible and enabled, and what the form showed: notifications, confirmations and child forms.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormHost;
import kd.bos.form.FormLayout;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.tablecolumn.DateMobTableColumn;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Keeps in this object what a Cosmic form view would send to its client: notices, confirmations
 * and shown forms are appended to lists, and visibility, enablement and control metadata are
 * stored in maps keyed by lower-cased control key. Tests read them back through the getters. The
 * updateView and sendFormAction methods do nothing in this stub.
 */
public class FormView implements IFormView, IDataModelChangeListener {

    /** Kinds of notice a form shows. */
    public static final String TIP = "tip";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";
    public static final String OPERATION_RESULT = "operationResult";

    private final FormHost host;
    private final FormShowParameter showParameter;
    private final FormLayout layout;
    private final IFormView parentView;
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final Map<String, List<ClickListener>> clickListeners = new HashMap<>();
    private final Map<String, List<ItemClickListener>> itemClickListeners = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Confirmation> confirmations = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private Object returnData;
    private boolean opened;
    private boolean closed;

    public FormView(FormHost host, FormShowParameter showParameter, IFormView parentView, FormLayout layout) {
        this.host = host;
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.layout = layout;
        this.model = createModel(layout);
        this.model.setChangeListener(this);
        for (String key : layout.getControlKeys()) {
            makeControl(key);
        }
    }

    protected AbstractFormDataModel createModel(FormLayout layout) {
        return new FormDataModel(layout.getEntity(), layout);
    }

    private void makeControl(String key) {
        String className = layout.getControlClassName(key);
        Control control;
        try {
            control = (Control) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("form " + layout.getFormId() + ": control " + key + " of unknown class "
                    + className, e);
        }
        register(key, control);
        if (control instanceof Tab) {
            for (String page : layout.getControlArgs(key)) {
                TabPage tabPage = new TabPage();
                register(page, tabPage);
                ((Tab) control).getItems().add(tabPage);
            }
        } else if (control instanceof MobTable) {
            for (String column : layout.getControlArgs(key)) {
                String[] parts = column.split(":", 3);
                MobTableColumn tableColumn = parts.length > 1 && "date".equalsIgnoreCase(parts[1])
                        ? new DateMobTableColumn(parts[0], parts.length > 2 ? parts[2] : null)
                        : new MobTableColumn(parts[0]);
                ((MobTable) control).getColumns().add(tableColumn);
            }
        }
    }

    /** Adds a control of the view under its key. */
    protected void register(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(lower(key), control);
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return layout.getEntity();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(lower(key));
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return host.getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return host.getView(pageId);
    }

    /** Records the form shown (a test may open it with FormHost.open) and makes its view, a child of this. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        if (parameter.getAppId() == null) {
            parameter.setAppId(showParameter.getAppId());
        }
        shownForms.add(parameter);
        host.createView(parameter, this);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return host.invokeOperation(this, operateKey);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public void close() {
        host.close(this);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(lower(key), visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(lower(key), enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(lower(key) + "#" + rowIndex, enable);
        }
    }

    @Override
    public void showTipNotification(String message) {
        notices.add(new Notice(TIP, message));
    }

    @Override
    public void showTipNotification(String message, int delay) {
        // The delay argument is ignored in this stub: the tip is recorded exactly as the
        // one-argument overload records it.
        notices.add(new Notice(TIP, message));
    }

    @Override
    public void showErrorNotification(String message) {
        notices.add(new Notice(ERROR, message));
    }

    @Override
    public void showSuccessNotification(String message) {
        notices.add(new Notice(SUCCESS, message));
    }

    @Override
    public void showMessage(String message) {
        notices.add(new Notice(MESSAGE, message));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        notices.add(new Notice(OPERATION_RESULT, result == null ? null
                : result.getMessage() != null ? result.getMessage() : result.toString()));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmations.add(new Confirmation(message, options, listener));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(lower(key), k -> new HashMap<>()).putAll(metadata);
    }

    /** Nothing to do: the stand-in has no client whose page would be refreshed. */
    @Override
    public void updateView() {
    }

    /** Nothing to do: the stand-in has no client whose control would be refreshed. */
    @Override
    public void updateView(String key) {
    }

    /** Nothing to do: the stand-in has no client to send the view's actions to. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    // ---------------------------------------------------------------- model events to the plug-ins

    @Override
    public void beforePropertyChanged(PropertyChangedArgs args) {
        for (IFormPlugin plugin : getPlugins()) {
            plugin.beforePropertyChanged(args);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        for (IFormPlugin plugin : getPlugins()) {
            plugin.propertyChanged(args);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
        for (IFormPlugin plugin : getPlugins()) {
            plugin.beforeDeleteRow(args);
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        for (IFormPlugin plugin : getPlugins()) {
            plugin.afterDeleteRow(args);
        }
    }

    // ---------------------------------------------------------------- for the host and tests

    public FormHost getHost() {
        return host;
    }

    public FormLayout getLayout() {
        return layout;
    }

    /** The plug-ins, in the order they were added (a copy). */
    public List<IFormPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public void addClickListener(String key, ClickListener listener) {
        clickListeners.computeIfAbsent(lower(key), k -> new ArrayList<>()).add(listener);
    }

    public List<ClickListener> getClickListeners(String key) {
        List<ClickListener> listeners = clickListeners.get(lower(key));
        return listeners == null ? Collections.<ClickListener>emptyList() : new ArrayList<>(listeners);
    }

    public void addItemClickListener(String toolbarKey, ItemClickListener listener) {
        itemClickListeners.computeIfAbsent(lower(toolbarKey), k -> new ArrayList<>()).add(listener);
    }

    /** The item click listeners of all toolbars, each once. */
    public List<ItemClickListener> getItemClickListeners() {
        Set<ItemClickListener> all = new LinkedHashSet<>();
        for (List<ItemClickListener> listeners : itemClickListeners.values()) {
            all.addAll(listeners);
        }
        return new ArrayList<>(all);
    }

    /** Something the client does after the current event (e.g. switching to a tab page). */
    public void postClientAction(Runnable action) {
        host.postClientAction(action);
    }

    /** Whether the key is visible: as last set, visible if never set. */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(lower(key)));
    }

    /** Whether the key is enabled: as last set, enabled if never set. */
    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(lower(key)));
    }

    /** Whether the key is enabled in an entry row: as set for the row, else for the key. */
    public boolean isEnabled(String key, int rowIndex) {
        Boolean rowState = enabled.get(lower(key) + "#" + rowIndex);
        return rowState == null ? isEnabled(key) : rowState;
    }

    public Map<String, Object> getControlMetadata(String key) {
        Map<String, Object> metadata = controlMetadata.get(lower(key));
        return metadata == null ? Collections.<String, Object>emptyMap() : metadata;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    /** The messages of one kind of notice (TIP, ERROR, SUCCESS, MESSAGE, OPERATION_RESULT). */
    public List<String> getNotices(String type) {
        List<String> messages = new ArrayList<>();
        for (Notice notice : notices) {
            if (notice.getType().equals(type)) {
                messages.add(notice.getMessage());
            }
        }
        return messages;
    }

    public List<Confirmation> getConfirmations() {
        return confirmations;
    }

    /** The forms this view showed, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /** A fresh event object whose source is this view. */
    public EventObject event() {
        return new EventObject(this);
    }

    private static String lower(String key) {
        return key == null ? "" : key.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + showParameter.getFormId() + ", " + getPageId() + ")";
    }

    /** A notification the form showed. */
    public static class Notice {

        private final String type;
        private final String message;

        public Notice(String type, String message) {
            this.type = type;
            this.message = message;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return type + ": " + message;
        }
    }

    /** A confirmation the form asked; answered by FormHost.answerConfirm. */
    public static class Confirmation {

        private final String message;
        private final MessageBoxOptions options;
        private final ConfirmCallBackListener listener;
        private boolean answered;

        public Confirmation(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
            this.message = message;
            this.options = options;
            this.listener = listener;
        }

        public String getMessage() {
            return message;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }

        public boolean isAnswered() {
            return answered;
        }

        public void setAnswered(boolean answered) {
            this.answered = answered;
        }
    }
}
