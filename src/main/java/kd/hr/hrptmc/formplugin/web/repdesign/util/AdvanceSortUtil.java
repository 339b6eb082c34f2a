/*
 * Applies the advanced-sort choices made in the report designer to the row and column FieldInfo
 * objects, and keeps the AdvanceSortInfo lists for each area on ReportConfigInfo in step with
 * those fields. advanceSort parses the JSON sent for a click on the row or column area. It passes
 * each entry through setSort onto the field with the same number alias, then stores the parsed
 * list on the config for saving. Before saving, the two-argument updateAdvanceSort reconciles
 * those lists with the fields' own sort values and drops entries for fields that are gone. The
 * four-argument overload changes the sort of one field inside a list that already exists.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 高级排序工具类 负责高级排序设置的保存更新
 */
public class AdvanceSortUtil {

    /**
     * 给字段设置排序
     * 
     * @param fieldInfo
     * @param advanceSortInfo
     */
    private static void setSort(FieldInfo fieldInfo, AdvanceSortInfo advanceSortInfo) {
        // The sort value decides what the JSON data holds: FIELD parses a FieldSortInfo, CUSTOM
        // parses a CustomSortInfo, and any other value clears both. Setting one kind leaves the
        // other kind as it was.
        if (SortEnum.FIELD.getValue().equals(advanceSortInfo.getSort())) {
            // 按指标排序
            fieldInfo.setFieldSortInfo(
                SerializationUtils.fromJsonString(advanceSortInfo.getData(), FieldSortInfo.class));
        } else if (SortEnum.CUSTOM.getValue().equals(advanceSortInfo.getSort())) {
            // 自定义排序
            fieldInfo.setCustomSort(
                SerializationUtils.fromJsonString(advanceSortInfo.getData(), CustomSortInfo.class));
        } else {
            // 取消排序
            fieldInfo.setFieldSortInfo(null);
            fieldInfo.setCustomSort(null);
        }
        // The sort code is copied onto the field in every branch, so a cancelled field ends up
        // with whatever value the entry carried.
        fieldInfo.setSort(advanceSortInfo.getSort());
    }

    /**
     * 高级排序
     * 
     * @param operateInfo 用户操作信息
     * @param reportConfigInfo 报表配置信息
     * @param rowAndColCfgInfo 行列配置信息
     */
    public static void advanceSort(RowOrColClickOptInfo operateInfo, ReportConfigInfo reportConfigInfo,
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        // Any operate area other than "row" is handled as the column area.
        if ("row".equals(operateInfo.getOperateArea())) {
            // 布局操作区为行
            String data = operateInfo.getData();
            List<AdvanceSortInfo> advanceSortInfos = null;
            // 获取所有行上字段
            List<FieldInfo> rowFieldList =
                FieldInfoUtil.getAdvanceSortRowFieldList(rowAndColCfgInfo.getRows());
            if (StringUtils.isNotEmpty(data)) {
                // 前端传了data，data为选择了高级排序的字段以及其高级排序配置
                // 反序列化
                advanceSortInfos = SerializationUtils.fromJsonStringToList(data, AdvanceSortInfo.class);
                // Collectors.toMap throws IllegalStateException if two entries name the same
                // field, so the payload must list each field once.
                Map<String, AdvanceSortInfo> advanceSortMap =
                    advanceSortInfos.stream().collect(Collectors.toMap(AdvanceSortInfo::getField, info -> {
                        return info;
                    }));
                // With report type "1" the payload is taken as the full set: row fields absent
                // from it are reset to NONE, while their stored FieldSortInfo and CustomSort stay
                // as they are. For other types, fields absent from the payload keep their current
                // sort.
                if ("1".equals(reportConfigInfo.getType())) {
                    // 给选择排序的字段设置高级排序，其余字段取消排序
                    for (FieldInfo fieldInfo : rowFieldList) {
                        if (advanceSortMap.containsKey(fieldInfo.getNumberAlias())) {
                            setSort(fieldInfo, advanceSortMap.get(fieldInfo.getNumberAlias()));
                        } else {
                            // 未包含的字段取消排序
                            fieldInfo.setSort(SortEnum.NONE.getValue());
                        }
                    }
                } else {
                    // 只给选择排序的字段设置高级排序
                    for (FieldInfo fieldInfo : rowFieldList) {
                        if (advanceSortMap.containsKey(fieldInfo.getNumberAlias())) {
                            setSort(fieldInfo, advanceSortMap.get(fieldInfo.getNumberAlias()));
                        }
                    }
                }

            } else {
                // 未传data，说明用户取消排序
                for (FieldInfo fieldInfo : rowFieldList) {
                    // An empty or missing payload resets every row field to NONE.
                    fieldInfo.setSort(SortEnum.NONE.getValue());
                }
            }
            // 更新高级排序列表字段。用于后续保存
            reportConfigInfo.setAdvanceSortRowList(advanceSortInfos);
        } else {
            String data = operateInfo.getData();
            if (StringUtils.isEmpty(data)) {
                // 未传data，说明用户取消排序
                for (FieldInfo col : rowAndColCfgInfo.getColumns()) {
                    col.setSort(SortEnum.NONE.getValue());
                }
                reportConfigInfo.setAdvanceSortColList(null);
                return;
            }
            // Only columns named in the payload change, and the rest keep their sort.
            List<AdvanceSortInfo> advanceSortInfos =
                SerializationUtils.fromJsonStringToList(data, AdvanceSortInfo.class);
            Map<String, AdvanceSortInfo> advanceSortMap =
                advanceSortInfos.stream().collect(Collectors.toMap(AdvanceSortInfo::getField, info -> {
                    return info;
                }));
            for (FieldInfo col : rowAndColCfgInfo.getColumns()) {
                if (advanceSortMap.containsKey(col.getNumberAlias())) {
                    setSort(col, advanceSortMap.get(col.getNumberAlias()));
                }
            }
            // 更新高级排序列表字段。用于后续保存
            reportConfigInfo.setAdvanceSortColList(advanceSortInfos);
        }
    }

    /**
     * 保存前更新高级排序字段，防止前端未更新高级排序设置
     * 
     * @param reportConfigInfo
     * @param rowAndColCfgInfo
     */
    public static void updateAdvanceSort(ReportConfigInfo reportConfigInfo,
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        // Only a non-empty list is reconciled; a null or empty list stays as it is, so sorts set
        // directly on fields are picked up only when the list already holds an entry.
        List<AdvanceSortInfo> advanceSortRowList = reportConfigInfo.getAdvanceSortRowList();
        if (!CollectionUtils.isEmpty(advanceSortRowList)) {
            List<String> sortFields = advanceSortRowList.stream().map(AdvanceSortInfo::getField)
                .collect(Collectors.toList());
            // 获取所有行上字段
            List<FieldInfo> rows = FieldInfoUtil.getAdvanceSortRowFieldList(rowAndColCfgInfo.getRows());
            // 过滤出已设置排序的字段，设置至行高级排序字段
            for (FieldInfo row : rows) {
                // A row field whose sort is set and not NONE, but which is missing from the list,
                // is appended as a new entry. For example, list [a] plus field b sorted FIELD
                // gives [a, b].
                if (!sortFields.contains(row.getNumberAlias()) && StringUtils.isNotEmpty(row.getSort())
                    && !SortEnum.NONE.getValue().equals(row.getSort())) {
                    advanceSortRowList.add(new AdvanceSortInfo(row.getNumberAlias(), row.getSort()));
                }
            }
            // Entries whose field is no longer among the row fields are then removed, so a deleted
            // row field drops out of the saved list.
            List<String> rowFields =
                rows.stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            // 排除已删除字段
            advanceSortRowList
                .removeIf(advanceSortInfo -> !rowFields.contains(advanceSortInfo.getField()));
        }
        List<AdvanceSortInfo> advanceSortColList = reportConfigInfo.getAdvanceSortColList();
        if (!CollectionUtils.isEmpty(advanceSortColList)) {
            List<String> sortFields = advanceSortColList.stream().map(AdvanceSortInfo::getField)
                .collect(Collectors.toList());
            for (FieldInfo col : rowAndColCfgInfo.getColumns()) {
                // For columns, any non-empty sort value other than NONE qualifies.
                if (!sortFields.contains(col.getNumberAlias()) && StringUtils.isNotEmpty(col.getSort())
                    && !SortEnum.NONE.getValue().equals(col.getSort())) {
                    advanceSortColList.add(new AdvanceSortInfo(col.getNumberAlias(), col.getSort()));
                }
            }
            List<String> colFields = rowAndColCfgInfo.getColumns().stream().map(FieldInfo::getNumberAlias)
                .collect(Collectors.toList());
            // 排除已删除字段
            advanceSortColList
                .removeIf(advanceSortInfo -> !colFields.contains(advanceSortInfo.getField()));
        }
    }

    /**
     * 更新高级排序列表里的指标字段
     * 
     * @param reportConfigInfo
     * @param fieldInfo
     * @param operateArea
     * @param sort
     * @return 高级排序列表不为空时返回true
     */
    public static boolean updateAdvanceSort(ReportConfigInfo reportConfigInfo, FieldInfo fieldInfo,
        String operateArea, String sort) {
        // Any area other than "row" selects the column list.
        List<AdvanceSortInfo> advanceSortList =
            "row".equals(operateArea) ? reportConfigInfo.getAdvanceSortRowList()
                : reportConfigInfo.getAdvanceSortColList();
        if (!CollectionUtils.isEmpty(advanceSortList)) {
            for (AdvanceSortInfo advanceSortInfo : advanceSortList) {
                // Every entry matching the field's number alias gets the new sort; nothing is
                // added when no entry matches.
                if (fieldInfo.getNumberAlias().equals(advanceSortInfo.getField())) {
                    advanceSortInfo.setSort(sort);
                }
            }
            // True only means the list had entries, not that a match was found.
            return true;
        } else {
            return false;
        }

    }

}
