/*
 * Stand-in for the host platform's query service, over the host stand-in's store: the selected
 * fields (dotted paths into referenced rows allowed) of the rows that pass every filter.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : Store.query(entityName, filters == null ? java.util.List.of() : Arrays.asList(filters))) {
            DynamicObject selected = new DynamicObject(entityName);
            for (String field : selectFields.split(",")) {
                selected.set(field.trim(), row.get(field.trim()));
            }
            result.add(selected);
        }
        return result;
    }
}
