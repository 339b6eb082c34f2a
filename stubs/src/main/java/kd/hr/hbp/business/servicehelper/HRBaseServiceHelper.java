/*
 * Stand-in for the HR base platform's data service of one entity, working on the host stand-in's
 * in-memory store. A select list reads the whole row.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    /** The first row that passes the filters, or null. */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = rows(filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows that pass the filters (all rows for null). */
    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return rows(filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The rows that pass the filters, as a plain collection. */
    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(rows(filters, null));
        return rows;
    }

    /** The values of one property of the rows that pass the filters. */
    public <T> List<T> queryTranPropList(String selectProperties, QFilter[] filters, String property, Class<T> type) {
        return rows(filters, null).stream().map(row -> JSON.parseObject(JSON.toJSONString(row.get(property)), type)).collect(Collectors.toList());
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public boolean isExists(Object pk) {
        return Store.load(entityName, pk) != null;
    }

    public boolean isExists(QFilter[] filters) {
        return !rows(filters, null).isEmpty();
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    /** Stores the row (a new one gets its id) and returns it. */
    public DynamicObject saveOne(DynamicObject dynamicObject) {
        Store.save(dynamicObject);
        return dynamicObject;
    }

    public void updateOne(DynamicObject dynamicObject) {
        Store.save(dynamicObject);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    /** The rows that pass the filters (all rows for null), sorted by "field [asc|desc]" (none: as stored). */
    private List<DynamicObject> rows(QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters == null ? List.of() : Arrays.asList(filters), orderBy);
    }
}
