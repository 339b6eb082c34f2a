/*
 * Part of the host stand-in: the data model of an open form. Values are converted to their field's
 * type; a changed value is recorded and fires propertyChanged on the form's plug-ins (a multilingual
 * one as its rows, one a language), except while the form binds its data. A base-data field holds
 * the referenced row from the store (the same row again is no change).
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class HostModel extends AbstractFormDataModel {

    private final HostView view;

    private final Map<String, FieldMeta> fields;

    private final DynamicObject data;

    private boolean dataChanged;

    private boolean init;

    private boolean binding;

    /**
     * A new data entity of the form (its fields' defaults), or the stored row of this primary key
     * (a form opened on a record), with the fields of the properties its plug-ins added to its
     * entity type.
     */
    HostModel(HostView view, String formId, Object pkId, Map<String, FieldMeta> addedFields) {
        this.view = view;
        this.fields = FormRegistry.getFields(formId);
        addedFields.forEach(fields::putIfAbsent);
        this.data = new DynamicObject(formId);
        DynamicObject stored = pkId == null ? null : Store.load(formId, pkId);
        fields.values().stream().filter(field -> field.getEntry() == null)
                .forEach(field -> data.set(field.getName(), convert(field, stored == null ? field.getDefaultValue() : stored.get(field.getName()))));
        if (stored != null) {
            stored.getValues().forEach(data.getValues()::putIfAbsent);
        }
    }

    /** The field of this key, or null. */
    FieldMeta findField(String key) {
        return fields.get(key);
    }

    FieldMeta field(String key) {
        FieldMeta field = findField(key);
        if (field == null) {
            throw new IllegalArgumentException("no field " + key + " on form " + data.getEntityName());
        }
        return field;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return getEntryEntity(field(key).getEntry()).get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        FieldMeta field = field(key);
        DynamicObject target = field.getEntry() == null ? data : getEntryEntity(field.getEntry()).get(row);
        Object newValue = convert(field, value);
        Object oldValue = target.get(key);
        if (Objects.equals(oldValue, newValue) || oldValue instanceof DynamicObject && newValue instanceof DynamicObject
                && Objects.equals(((DynamicObject) oldValue).getPkValue(), ((DynamicObject) newValue).getPkValue())) {
            return;
        }
        target.set(key, newValue);
        if (row < 0) {
            Host.record("value", "key", key, "value", newValue);
        } else {
            Host.record("value", "key", key, "row", row, "value", newValue);
        }
        if (init) {
            return;
        }
        dataChanged = true;
        if (binding) {
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(field, new ChangeData(row, oldValue, "mulilang".equals(field.getType()) ? localeRows(key, (OrmLocaleValue) newValue) : newValue));
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.propertyChanged(args);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry flag is ignored in this stub, which returns the same entity with its entry
     * rows either way; on the platform the flag says whether entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * Rows are added here without telling the form's plug-ins, whereas the platform model raises
     * its add-row events (beforeAddRow, afterAddRow) to the model's change listeners.
     */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(entryKey);
            fields.values().stream().filter(field -> entryKey.equals(field.getEntry()))
                    .forEach(field -> row.set(field.getName(), convert(field, field.getDefaultValue())));
            indexes[i] = rows.size();
            rows.add(row);
        }
        return indexes;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) data.get(field(entryKey).getName());
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    /**
     * Rows are removed here without telling the form's plug-ins, whereas the platform model raises
     * its delete-row events to the model's change listeners.
     */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entries = getEntryEntity(entryKey);
        Arrays.stream(rows).boxed().sorted(Comparator.reverseOrder()).forEach(row -> entries.remove((int) row));
    }

    /** While the form binds its data, a value set marks the data changed but fires no change event. */
    void setBinding(boolean binding) {
        this.binding = binding;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return view.getDataEntityType();
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    private static Object convert(FieldMeta field, Object value) {
        switch (field.getType()) {
            case "integer":
                return value == null ? 0 : Integer.valueOf(new BigDecimal(value.toString()).intValue());
            case "long":
                return value == null ? 0L : Long.valueOf(new BigDecimal(value.toString()).longValue());
            case "decimal":
                return value == null ? (field.isEnableNull() ? null : BigDecimal.ZERO) : new BigDecimal(value.toString());
            case "date":
                return value == null || value instanceof Date ? value : toDate(value.toString());
            case "boolean":
                // a check box takes "1" and "0" as well as true and false
                return value == null ? Boolean.FALSE : Boolean.valueOf("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
            case "mulilang":
                return toLocaleString(value);
            case "basedata":
                return value instanceof DynamicObject || value == null ? value : Store.load(field.getRefEntity(), value);
            case "mulbasedata":
                return toMulBasedata(field.getRefEntity(), value);
            case "entry":
                return new DynamicObjectCollection();
            default:
                return value == null ? null : value.toString();
        }
    }

    /** A date written yyyy-MM-dd. */
    private static Date toDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** A multilingual value; one never set is empty, never null. */
    private static OrmLocaleValue toLocaleString(Object value) {
        if (value instanceof OrmLocaleValue) {
            return (OrmLocaleValue) value;
        }
        OrmLocaleValue text = new OrmLocaleValue();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((lang, v) -> text.put(lang.toString(), v == null ? null : v.toString()));
        } else if (value != null) {
            text.setLocaleValue(value.toString());
        }
        return text;
    }

    /** A multilingual value as the change event carries it: one row a language ("localeid" and the text under the field's key). */
    private static LocaleDynamicObjectCollection localeRows(String key, OrmLocaleValue value) {
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection();
        if (value != null) {
            value.forEach((lang, text) -> {
                DynamicObject row = new DynamicObject(key);
                row.set("localeid", lang);
                row.set(key, text);
                rows.add(row);
            });
        }
        return rows;
    }

    private static MulBasedataDynamicObjectCollection toMulBasedata(String refEntity, Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return (MulBasedataDynamicObjectCollection) value;
        }
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        Collection<?> ids = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        if (ids != null) {
            for (Object id : ids) {
                DynamicObject ref = Store.load(refEntity, id);
                DynamicObject row = new DynamicObject(refEntity);
                row.set("fbasedataid_id", ref == null ? null : ref.getPkValue());
                row.set("fbasedataid", ref);
                rows.add(row);
            }
        }
        return rows;
    }
}
