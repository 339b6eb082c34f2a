/*
 * Static helpers that carry a field's sort setting into report sorting. One copies a group field's
 * sort order onto the aggregate field built from it. The other turns a group field's items into a
 * custom sort list of string values, in item order.
 */
package kd.hr.hrptmc.business.repdesign.sort;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;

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
        // Non-group fields leave the aggregate field's existing sort order untouched.
        if (fieldInfo.getGroupField()) {
            aggregateIndexField.setSortord(fieldInfo.getSort());
        }
    }

    /**
     * 分组字段的自定义排序：按分组项的顺序（排序方式为降序时倒序）
     */
    public static CustomSortInfo groupField2CustomSortInfo(AnObjGroupField groupField, String sort) {
        CustomSortInfo customSortInfo = new CustomSortInfo();
        customSortInfo.setField(groupField.getNumber());
        customSortInfo.setFieldType(groupField.getType());
        customSortInfo.setValueType("string");
        List<String> values = groupField.getGroup().stream()
                .map(item -> AnObjGroupFieldService.extractConditionValue(groupField.getType(), item.getItemCondition())).collect(Collectors.toList());
        // Only the DESC value reverses the list; any other sort string, null included, keeps item
        // order. For example, items A, B, C become C, B, A when descending.
        if (SortEnum.DESC.getValue().equals(sort)) {
            Collections.reverse(values);
        }
        customSortInfo.setValue(values);
        return customSortInfo;
    }
}
