/*
 * Part of the host stand-in: the in-memory store of entity rows, seeded from JSON. Nested objects
 * become referenced rows, arrays of objects become entry rows; new rows get an id. Ids are numbers
 * or, as platform metadata has them, texts.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();

    private static long nextId = 100000L;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /** Adds the rows of each entity in the data: {entity: [row, ...]}. */
    public static void seed(JSONObject data) {
        data.forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> put(toRow(entity, (JSONObject) row))));
    }

    private static DynamicObject toRow(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(entity);
        json.forEach((key, value) -> {
            if (value instanceof JSONObject) {
                value = toRow(key, (JSONObject) value);
            } else if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                ((JSONArray) value).forEach(entry -> entries.add(toRow(key, (JSONObject) entry)));
                value = entries;
            } else if ("id".equals(key) && value instanceof Number) {
                value = ((Number) value).longValue();
            }
            row.set(key, value);
        });
        return row;
    }

    private static void put(DynamicObject row) {
        TABLES.computeIfAbsent(row.getEntityName(), k -> new LinkedHashMap<>()).put(row.getPkValue().toString(), row);
    }

    /** A copy of the stored row, or null. */
    public static DynamicObject load(String entity, Object id) {
        DynamicObject row = id == null ? null : TABLES.getOrDefault(entity, Map.of()).get(id.toString());
        return row == null ? null : copy(row);
    }

    /** Copies of the rows that pass every filter. */
    public static List<DynamicObject> query(String entity, Collection<QFilter> filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entity, Map.of()).values()) {
            if (filters.stream().allMatch(filter -> filter.test(row))) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    /** Copies of the rows that pass every filter, sorted by "field [asc|desc]" (none: as stored). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<DynamicObject> query(String entity, Collection<QFilter> filters, String orderBy) {
        List<DynamicObject> rows = query(entity, filters);
        if (orderBy != null && !orderBy.isBlank()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> byField = Comparator.comparing(row -> (Comparable) row.get(order[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        return rows;
    }

    /** The next id of the store's sequence. */
    public static long newId() {
        return nextId++;
    }

    /** Stores a copy of the row, giving it an id when it has none. */
    public static void save(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || Long.valueOf(0L).equals(id)) {
            row.set("id", newId());
        }
        put(copy(row));
        Host.record("saved", "entity", row.getEntityName(), "row", row);
    }

    /** The stored rows as they are now, for a transaction to go back to. */
    public static Object snapshot() {
        Map<String, Map<String, DynamicObject>> tables = new HashMap<>();
        TABLES.forEach((entity, rows) -> tables.put(entity, new LinkedHashMap<>(rows)));
        return tables;
    }

    /** Puts back the rows of a snapshot (a rolled-back transaction). */
    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<String, DynamicObject>>) snapshot);
        Host.record("rollback");
    }

    public static void delete(String entity, Object id) {
        if (TABLES.getOrDefault(entity, new HashMap<>()).remove(id.toString()) != null) {
            Host.record("deleted", "entity", entity, "id", id);
        }
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getEntityName());
        copy.getValues().putAll(row.getValues());
        return copy;
    }
}
