/*
 * Part of the host stand-in: an open form. It creates the form's plug-ins, runs the open sequence
 * on them, runs operations (before → the operation → after), passes custom-control events and F7
 * openings on, and records what the plug-ins ask of the host.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class HostView implements IFormView {

    private final FormShowParameter showParameter;

    private final HostModel model;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private Object returnData;

    private boolean closed;

    public HostView(String formId, Map<String, Object> customParams) {
        this.showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        customParams.forEach(showParameter::setCustomParam);
        for (String pluginClass : FormRegistry.getPlugins(formId)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + pluginClass + " can't be created", e);
            }
        }
        this.model = new HostModel(this, formId);
    }

    /** The host's open sequence: listeners, new data, binding. */
    public HostView open() {
        EventObject evt = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(evt));
        plugins.forEach(plugin -> plugin.afterCreateNewData(evt));
        plugins.forEach(plugin -> plugin.beforeBindData(evt));
        return this;
    }

    List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Runs an operation; "save" stores the form's data, "close" closes it, any other key does nothing. */
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            Host.record("operation", "key", operateKey, "cancelled", true);
            return new OperationResult(false);
        }
        if ("save".equals(operateKey)) {
            Store.save(model.getDataEntity());
        } else if ("close".equals(operateKey)) {
            close();
        }
        OperationResult result = new OperationResult(true);
        Host.record("operation", "key", operateKey, "success", true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /** A custom control sends an event to the form. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), eventName, eventArgs);
        plugins.forEach(plugin -> plugin.customEvent(args));
    }

    /** Opens the pick list of a base-data field and records the rows it lists. */
    public List<DynamicObject> openF7(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        List<DynamicObject> rows = Store.query(model.field(fieldKey).getRefEntity(), edit.openF7().getCustomQFilters());
        Host.record("f7", "key", fieldKey, "rows", rows);
        return rows;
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

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        FieldMeta field = model.findField(key);
        String type = field != null ? field.getType() : String.valueOf(FormRegistry.getControlType(showParameter.getFormId(), key));
        switch (type) {
            case "label":
                return new Label(key);
            case "custom":
                return new CustomControl(key);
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
    public void showTipNotification(String message) {
        Host.record("tip", "message", message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Host.record("visible", "keys", Arrays.stream(keys).collect(Collectors.toList()), "visible", visible);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        Host.record("returnDataToParent", "data", data);
    }

    @Override
    public void close() {
        this.closed = true;
        Host.record("close", "formId", showParameter.getFormId());
    }
}
