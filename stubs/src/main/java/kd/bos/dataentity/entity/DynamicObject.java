/*
 * Stand-in for the host platform's data entity: a row of one entity, its values by property name.
 * Base-data values hold the referenced row; entries hold a DynamicObjectCollection.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObjectType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** A dotted name reads into the referenced row; property names are not case-sensitive. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        return values.entrySet().stream().filter(value -> value.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /** The value of the property at this position of the entity's properties; here only the first, the id, is known by position. */
    public long getLong(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("no property at " + index);
        }
        return getLong("id");
    }

    /** A number, a numeric text or a referenced row (its id); 0 when empty. */
    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("true".equals(value.toString()) || "1".equals(value.toString()));
    }

    /** A multilingual value, or a plain text as the text of the current language. */
    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The entry rows, an empty collection when there are none. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : new DynamicObjectCollection();
    }
}
