/*
 * Stand-in for the host platform's business data service, reading the host stand-in's in-memory
 * store (its cache is the store itself). A select list reads the whole row.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The rows that pass the filters, in the given order, by id. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        Store.query(entityName, Arrays.asList(filters), orderBy).forEach(row -> rows.put(row.getPkValue(), row));
        return rows;
    }
}
