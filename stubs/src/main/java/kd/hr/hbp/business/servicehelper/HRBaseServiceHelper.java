/*
 * Stand-in for the HR base platform's data service of one entity, working on the host stand-in's
 * in-memory store.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    public void updateOne(DynamicObject dynamicObject) {
        Store.save(dynamicObject);
    }
}
