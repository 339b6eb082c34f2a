/*
 * Stand-in for the HR platform's query of a query entity's rows: the store's rows of that entity.
 */
package kd.bos.ext.hr.service.query;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryEntityHelper {

    private static final QueryEntityHelper INSTANCE = new QueryEntityHelper();

    public static QueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObjectCollection getQueryDyoColl(QueryEntityType entityType, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityType.getName(), selectFields, filters);
    }
}
