package kd.hr.hrptmc.business.repdesign.sort;

import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * 报表排序
 */
public class RptSortService {

    private RptSortService() {
    }

    /**
     * 分组字段转成的计算字段按分组字段的排序
     */
    public static void handlerGroupFieldSort(FieldInfo fieldInfo, AggregateIndexField aggregateIndexField) {
        if (fieldInfo.getGroupField()) {
            aggregateIndexField.setSortord(fieldInfo.getSort());
        }
    }
}
