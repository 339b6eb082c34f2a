/*
 * Part of the host stand-in: an open form. It creates the form's plug-ins, runs the open sequence
 * on them, runs operations (before → the operation → after), passes custom-control events, clicks,
 * hyperlink clicks and F7 openings on, and records what the plug-ins ask of the host. A form it shows opens as its
 * child when the registry knows it; closing a child hands its return data to the opener's
 * closedCallBack, and answering a confirm box reaches the confirmCallBack.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;

public final class HostView implements IFormView {

    /** The open forms by page id, in the order they opened. */
    private static final Map<String, HostView> OPEN = new LinkedHashMap<>();

    /** The page caches by page id: a page's lasts the run, whether the page is open or not. */
    private static final Map<String, Map<String, String>> PAGE_CACHES = new HashMap<>();

    private static int pageCount;

    private final FormShowParameter showParameter;

    private final HostView parent;

    private HostModel model;

    /** Forms shown that the registry doesn't know, until a step closes them. */
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    /** Confirm boxes not answered yet (a box without a listener holds null). */
    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, Control> runtimeControls = new HashMap<>();

    private MainEntityType dataEntityType;

    private Object returnData;

    private boolean closed;

    private boolean bare;

    /** A form to open, as a child of the parent when one is given. */
    public HostView(String formId, Map<String, Object> customParams, HostView parent) {
        this(new BaseShowParameter(), parent);
        showParameter.setFormId(formId);
        customParams.forEach(showParameter::setCustomParam);
    }

    private HostView(FormShowParameter showParameter, HostView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
    }

    /**
     * Opens a bare page as the parent's child: a page that opened forms here and whose plug-ins
     * are not run here (no model), only its page id and page cache; what other forms write into
     * its page cache is recorded.
     */
    public static HostView openBare(String formId, String pageId, HostView parent) {
        HostView view = new HostView(formId, Map.of(), parent);
        view.bare = true;
        view.showParameter.setPageId(pageId);
        givePageId(view.showParameter);
        OPEN.put(view.getPageId(), view);
        return view;
    }

    /** Forgets every open form (a run starts afresh). */
    public static void closeAll() {
        OPEN.clear();
        PAGE_CACHES.clear();
        pageCount = 0;
    }

    /** A form shown without a page id gets one: its form id and a count. */
    private static void givePageId(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(parameter.getFormId() + "_" + ++pageCount);
        }
    }

    /** The last opened form of this id that is still open. */
    public static HostView find(String formId) {
        HostView found = null;
        for (HostView view : OPEN.values()) {
            if (view.showParameter.getFormId().equals(formId)) {
                found = view;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no open form " + formId);
        }
        return found;
    }

    /**
     * The host's open sequence: plug-ins, the control metadata they add, the entity type they give
     * the form (its added properties become fields of the model), listeners, new data, binding.
     */
    public HostView open() {
        String formId = showParameter.getFormId();
        givePageId(showParameter);
        OPEN.put(showParameter.getPageId(), this);
        for (String pluginClass : FormRegistry.getPlugins(formId)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + pluginClass + " can't be created", e);
            }
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(showParameter);
        plugins.forEach(plugin -> plugin.loadCustomControlMetas(metas));
        if (!metas.getItems().isEmpty()) {
            Host.record("controlMetas", "items", metas.getItems());
        }
        GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(EntityMetadataCache.getDataEntityType(formId));
        plugins.forEach(plugin -> plugin.getEntityType(entityType));
        Map<String, FieldMeta> addedFields = new LinkedHashMap<>();
        dataEntityType = entityType.getNewEntityType() != null ? entityType.getNewEntityType() : entityType.getOriginalEntityType();
        if (entityType.getNewEntityType() != null) {
            entityType.getNewEntityType().getProperties().values().stream()
                    .filter(property -> entityType.getOriginalEntityType().findProperty(property.getName()) != property)
                    .forEach(property -> addedFields.put(property.getName(), FieldMeta.of(property)));
        }
        Object pkId = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        this.model = new HostModel(this, formId, pkId, addedFields);
        EventObject evt = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(evt));
        plugins.forEach(plugin -> plugin.afterCreateNewData(evt));
        model.setBinding(true);
        plugins.forEach(plugin -> plugin.beforeBindData(evt));
        plugins.forEach(plugin -> plugin.afterBindData(evt));
        model.setBinding(false);
        return this;
    }

    MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /**
     * Runs an operation with its options; "save" stores the form's data through the operation
     * service (unless the form is dynamic), "close" closes it, "deleteentry" and "moveentryup"/
     * "moveentrydown" act on the selected entry row (a move without one is refused with a tip and
     * not run), any other key does nothing.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey);
        operate.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            Host.record("operation", "key", operateKey, "cancelled", true);
            return new OperationResult(false);
        }
        OperationResult result = new OperationResult(true);
        if ("moveentryup".equals(operateKey) || "moveentrydown".equals(operateKey)) {
            if (!moveSelectedEntryRow("moveentryup".equals(operateKey) ? -1 : 1)) {
                showTipNotification("请选择要移动的分录行。");
                Host.record("operation", "key", operateKey, "cancelled", true);
                return new OperationResult(false);
            }
        } else if ("save".equals(operateKey) && !FormRegistry.isDynamic(showParameter.getFormId())) {
            result = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[] {model.getDataEntity()}, option);
        } else if ("close".equals(operateKey)) {
            close();
        } else if ("deleteentry".equals(operateKey)) {
            deleteSelectedEntryRows();
        } else if (model.getDataEntity().getPkValue() != null) {
            // an operation of the form's entity goes through for the record the form holds
            result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
        }
        Host.record("operation", "key", operateKey, "success", true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /** The keys of the form's entries. */
    private List<String> entryKeys() {
        return FormRegistry.getFields(showParameter.getFormId()).values().stream().filter(field -> "entry".equals(field.getType()))
                .map(FieldMeta::getName).collect(Collectors.toList());
    }

    /** "deleteentry" deletes the rows selected in the grids of the form's entries. */
    private void deleteSelectedEntryRows() {
        entryKeys().forEach(entry -> {
            EntryGrid grid = getControl(entry);
            model.deleteEntryRows(entry, grid.getSelectRows());
            grid.clearEntryState();
        });
    }

    /**
     * "moveentryup"/"moveentrydown" move the row selected in an entry's grid one place up (-1) or
     * down (1), within the rows, and the selection moves with it; false when no row is selected.
     */
    private boolean moveSelectedEntryRow(int step) {
        for (String entry : entryKeys()) {
            EntryGrid grid = getControl(entry);
            int[] selected = grid.getSelectRows();
            if (selected.length > 0) {
                DynamicObjectCollection rows = model.getEntryEntity(entry);
                int to = Math.max(0, Math.min(rows.size() - 1, selected[0] + step));
                rows.add(to, rows.remove(selected[0]));
                grid.selectRow(to);
                Host.record("moveEntry", "key", entry, "from", selected[0], "to", to);
                return true;
            }
        }
        return false;
    }

    /** A custom control sends an event to the form. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), eventName, eventArgs);
        plugins.forEach(plugin -> plugin.customEvent(args));
    }

    /** Opens the pick list of a base-data field and records the rows it lists (none when a listener cancels it). */
    public List<DynamicObject> openF7(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        BeforeF7SelectEvent event = edit.openF7(model.field(fieldKey));
        if (event.isCancel()) {
            Host.record("f7", "key", fieldKey, "cancelled", true);
            return List.of();
        }
        List<DynamicObject> rows = Store.query(model.field(fieldKey).getRefEntity(), event.getCustomQFilters());
        Host.record("f7", "key", fieldKey, "rows", rows);
        return rows;
    }

    /** The user clicks the control of this key. */
    public void click(String key) {
        getControl(key).click();
    }

    /** The user clicks a node of the tree of this key. */
    public void treeNodeClick(String key, String nodeId) {
        this.<TreeView>getControl(key).treeNodeClick(nodeId);
    }

    /** The user selects these nodes of the tree of this key. */
    public void selectNodes(String key, List<String> nodeIds) {
        this.<TreeView>getControl(key).select(nodeIds);
    }

    /** The user enters a text in the search box of this key. */
    public void search(String key, String text) {
        this.<Search>getControl(key).enter(text);
    }

    /** The user clicks a row of the grid of this entry. */
    public void rowClick(String key, int row) {
        this.<AbstractGrid>getControl(key).rowClick(row);
    }

    /** The user clicks the hyperlink of a cell of the grid of this entry. */
    public void hyperLinkClick(String key, String fieldName, int row) {
        this.<EntryGrid>getControl(key).hyperLinkClick(fieldName, row);
    }

    /** The user answers the last confirm box that is still open; its listener is told. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(confirms.size() - 1);
        if (listener != null) {
            listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        }
    }

    /** A form shown without a plug-in here closes with this return data. */
    public void closeShownForm(String formId, Object returnData) {
        FormShowParameter shown = null;
        for (FormShowParameter parameter : shownForms) {
            if (parameter.getFormId().equals(formId)) {
                shown = parameter;
            }
        }
        if (shown == null) {
            throw new IllegalArgumentException("no form " + formId + " shown");
        }
        shownForms.remove(shown);
        Host.record("close", "formId", formId);
        closedCallBack(shown.getCloseCallBack(), shown instanceof ListShowParameter ? selectedRows((ListShowParameter) shown, returnData) : returnData);
    }

    /** The rows of these ids that a list shows (its filters pass them), as the rows picked in it. */
    private static ListSelectedRowCollection selectedRows(ListShowParameter list, Object ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.add(new QFilter("id", "in", ids));
        Store.query(list.getBillFormId(), filters).forEach(row -> rows.add(new ListSelectedRow(row.getPkValue(), row.getString("name"), row.getString("number"))));
        return rows;
    }

    /** The opener hears that a form it showed closed. */
    private void closedCallBack(CloseCallBack callBack, Object returnData) {
        if (callBack == null) {
            return;
        }
        AbstractFormPlugin plugin = callBack.getPlugin() != null ? callBack.getPlugin()
                : plugins.stream().filter(p -> p.getPluginName().equals(callBack.getClassName())).findFirst().orElse(null);
        if (plugin != null) {
            plugin.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public HostModel getModel() {
        return model;
    }

    /**
     * The control of this key: the one a plug-in supplies (onGetControl), else one built at run
     * time and indexed, else the one of the registry's field or control.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            plugins.forEach(plugin -> plugin.onGetControl(args));
            control = args.getControl() != null ? args.getControl() : runtimeControls.get(key);
            if (control == null) {
                control = createControl(key);
            }
            if (control.getView() == null) {
                control.setView(this);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control item : items) {
            runtimeControls.put(item.getKey(), item);
            if (item instanceof Container) {
                createControlIndex(((Container) item).getItems());
            }
        }
    }

    /** The user sets a field's value (a date-range picker's pick reaches its control first). */
    public void setValue(String key, Object value, int row) {
        if (getControl(key) instanceof VestDate) {
            this.<VestDate>getControl(key).pick(value);
        }
        model.setValue(key, value, row);
    }

    private Control createControl(String key) {
        FieldMeta field = model.findField(key);
        String type = field != null ? field.getType() : String.valueOf(FormRegistry.getControlType(showParameter.getFormId(), key));
        switch (type) {
            case "label":
                return new Label(key);
            case "vector":
                return new Vector(key);
            case "custom":
                return new CustomControl(key);
            case "tree":
                return new TreeView(key);
            case "search":
                return new Search(key);
            case "entry":
                return new EntryGrid(key);
            case "button":
                return new Button(key);
            case "container":
                return new Container(key);
            case "combo":
            case "mulcombo":
                return new ComboEdit(key);
            case "basedata":
            case "mulbasedata":
                return new BasedataEdit(key);
            default:
                return field != null ? new FieldEdit(key) : new Control(key);
        }
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache(getPageId());
    }

    /** The page cache of this page id (the platform's PageCache reaches it too); what is written into a bare page's is recorded. */
    public static IPageCache pageCache(String pageId) {
        Map<String, String> values = PAGE_CACHES.computeIfAbsent(pageId, k -> new HashMap<>());
        return new IPageCache() {
            @Override
            public String get(String key) {
                return values.get(key);
            }

            @Override
            public void put(String key, String value) {
                values.put(key, value);
                HostView view = OPEN.get(pageId);
                if (view != null && view.bare) {
                    Host.record("pageCache", "pageId", pageId, "key", key, "value", value);
                }
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /** A form's data is of the entity of the form's id. */
    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public IFormView getView(String pageId) {
        return page(pageId);
    }

    /** The open form of this page id, or null. */
    public static HostView page(String pageId) {
        return OPEN.get(pageId);
    }

    /**
     * Opens the form as a child when the registry knows it; else only records it and gives it a page id.
     * An object among its custom params reaches it as the host's JSON carries it: a JSON object.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.getCustomParams().replaceAll((key, value) -> value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Map || value instanceof Collection ? value : JSON.toJSON(value));
        Host.record("showForm", "formId", parameter.getFormId(), "status", parameter.getStatus(), "params", parameter.getCustomParams(),
                "pkId", parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null);
        if (FormRegistry.has(parameter.getFormId())) {
            new HostView(parameter, this).open();
        } else {
            givePageId(parameter);
            shownForms.add(parameter);
        }
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirms.add(listener);
        Host.record("confirm", "message", message, "detail", detail, "options", options,
                "callBackId", listener == null ? null : listener.getCallBackId());
    }

    @Override
    public void showMessage(String message) {
        Host.record("message", "message", message);
    }

    @Override
    public void showTipNotification(String message) {
        Host.record("tip", "message", message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.record("success", "message", message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.record("error", "message", message);
    }

    @Override
    public void showLoading(LocaleString text) {
        Host.record("loading", "message", text == null ? null : text.getLocaleValue());
    }

    @Override
    public void hideLoading() {
        Host.record("loading", "hidden", true);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Host.record("visible", "keys", Arrays.asList(keys), "visible", visible);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Host.record("enable", "keys", Arrays.asList(keys), "enable", enable);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        Host.record("enable", "keys", Arrays.asList(keys), "row", row, "enable", enable);
    }

    /** The host shows model values as they are set, so there is nothing to refresh. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Host.record("controlMetadata", "key", key, "metadata", metadata);
    }

    /** The host keeps the show parameter of an open form as it is. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        Host.record("returnDataToParent", "data", data);
    }

    /** Closes the form unless a plug-in's beforeClosed cancels: its plug-ins are released and its opener hears of it. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        plugins.forEach(plugin -> plugin.beforeClosed(before));
        if (before.isCancel()) {
            Host.record("close", "formId", showParameter.getFormId(), "cancelled", true);
            return;
        }
        this.closed = true;
        OPEN.remove(getPageId());
        Host.record("close", "formId", showParameter.getFormId());
        EventObject evt = new EventObject(this);
        plugins.forEach(plugin -> plugin.pageRelease(evt));
        if (parent != null) {
            parent.closedCallBack(showParameter.getCloseCallBack(), returnData);
        }
    }
}
