/*
 * Stand-in for the host platform's save service: the rows go to the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObjectType type, DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
        return rows;
    }
}
