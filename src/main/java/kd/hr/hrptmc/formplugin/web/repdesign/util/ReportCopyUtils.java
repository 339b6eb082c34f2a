/*
 * Prepares an in-memory report structure to be saved as a copy by clearing or regenerating its
 * identifiers, changing everything in place. clearId captures the ids of the report's own
 * calculated fields, clears those fields and remaps the filters onto the assigned analysis object.
 * It then walks every work report, giving it and its display scheme fresh ids and nulling row,
 * jump-config and field references. The captured id list is shared by all helpers, so a field
 * keeps its field id unless it points at one of the copied report's calculated fields.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * description: 报表拷贝工具类
 */
public class ReportCopyUtils {

    /**
     * Only used to record failures while remapping filters.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportCopyUtils.class);

    /*
     * 清除id
     *
     * @param reportManageConfigInfo 报表的结构
     */
    public static void clearId(ReportManageConfigInfo reportManageConfigInfo) {
        reportManageConfigInfo.setId(0L);
        // The ids must be collected before clearRptCalFields runs, because that call sets them to
        // null and later comparisons need the original values.
        List<String> rptCalFieldIds = (List)reportManageConfigInfo.getAssignObj().getReportCalFields()
            .stream().map(CalculateFieldBo::getId).collect(Collectors.toList());
        clearRptCalFields(reportManageConfigInfo.getAssignObj().getReportCalFields(), rptCalFieldIds);
        List<FilterBo> filters = reportManageConfigInfo.getFilter();
        clearFilterId(reportManageConfigInfo, filters);
        // One id per work report is generated in a single call, and index i pairs each work report
        // with its own id.
        long[] workRptIds = ID.genLongIds(reportManageConfigInfo.getWorkRpt().size());
        for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
            WorkRptInfo workRptInfo = reportManageConfigInfo.getWorkRpt().get(i);
            workRptInfo.setWorkRptId(String.valueOf(workRptIds[i]));

            ReportConfigInfo reportConfigInfo = workRptInfo.getReportConfig();
            // Subtotal fields that reference a captured calculated field lose their field id, and
            // all subtotal fields lose their row field id.
            if (null != reportConfigInfo.getSubtotal() && !CollectionUtils.isEmpty(reportConfigInfo.getSubtotal().getFields())) {
                reportConfigInfo.getSubtotal().getFields().forEach(fieldInfo -> {
                    clearFieldInfoId(fieldInfo, rptCalFieldIds);
                });
            }
            if (null != reportConfigInfo.getHeaderMerge()) {
                if (!CollectionUtils.isEmpty(reportConfigInfo.getHeaderMerge().getRefFields())) {
                    clearRowFieldId(reportConfigInfo.getHeaderMerge().getRefFields(), rptCalFieldIds);
                }
                if (!CollectionUtils.isEmpty(reportConfigInfo.getHeaderMerge().getHeaders())) {
                    clearRowFieldId(reportConfigInfo.getHeaderMerge().getHeaders(), rptCalFieldIds);
                }
            }
            if (null != reportConfigInfo.getRowColTransposition()) {
                if (!CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getRefFields())) {
                    clearRowFieldId(reportConfigInfo.getRowColTransposition().getRefFields(), rptCalFieldIds);
                }
                if (!CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getHeaders())) {
                    clearRowFieldId(reportConfigInfo.getRowColTransposition().getHeaders(), rptCalFieldIds);
                }
            }
            if (null != reportConfigInfo.getRptDisplaySchemeInfo()) {
                // The display scheme gets new ids at every level. Rows are walked as a tree
                // through recursive, while columns are treated as a flat list. Every field id in
                // both is set to null, whether or not it refers to a calculated field.
                reportConfigInfo.getRptDisplaySchemeInfo().setId(ID.genLongId());
                reportConfigInfo.getRptDisplaySchemeInfo().getChildren().forEach(rptDisplaySchemeEtyInfo -> {
                    rptDisplaySchemeEtyInfo.setId(String.valueOf(ID.genLongId()));
                    if (!CollectionUtils.isEmpty(rptDisplaySchemeEtyInfo.getRows())) {
                        recursive(rptDisplaySchemeEtyInfo.getRows(), info -> {
                            info.setId(String.valueOf(ID.genLongId()));
                            info.setFieldId(null);
                        });
                    }
                    if (!CollectionUtils.isEmpty(rptDisplaySchemeEtyInfo.getColumns())) {
                        rptDisplaySchemeEtyInfo.getColumns().forEach(info -> {
                            info.setId(String.valueOf(ID.genLongId()));
                            info.setFieldId(null);
                        });
                    }
                });
            }
            if (!CollectionUtils.isEmpty(reportConfigInfo.getReportJumpConfigList())) {
                reportConfigInfo.getReportJumpConfigList().forEach(reportJumpConfigBo -> {
                    // Each jump config loses both its own id and its report id, and each of its
                    // rule entries loses its id.
                    reportJumpConfigBo.setId(null);
                    reportJumpConfigBo.setReportId(null);
                    if (!CollectionUtils.isEmpty(reportJumpConfigBo.getJumpRuleEntry())) {
                        reportJumpConfigBo.getJumpRuleEntry().forEach(reportJumpRuleEntryBo -> reportJumpRuleEntryBo.setId(null));
                    }
                });
            }
            // Rows go through clearRowFieldId, which handles group names and nested child fields.
            // Columns are plain FieldInfo objects, cleared one by one.
            if (!CollectionUtils.isEmpty(workRptInfo.getRows())) {
                clearRowFieldId(workRptInfo.getRows(), rptCalFieldIds);
            }
            if (!CollectionUtils.isEmpty(workRptInfo.getColumns())) {
                workRptInfo.getColumns().forEach(fieldInfo -> {
                    clearFieldInfoId(fieldInfo, rptCalFieldIds);
                });
            }
        }
    }


    /**
     * Visits each node before its children, in list order. For a tree A(B, C), D the consumer sees
     * A, B, C, D. A null or empty list does nothing.
     */
    public static void recursive(List<RptDisplaySchemeFieldInfo> rows, Consumer<RptDisplaySchemeFieldInfo> consumer) {
        if (CollectionUtils.isEmpty(rows)) {
            return;
        }
        //深度优先遍历所有节点及其子节点
        for (RptDisplaySchemeFieldInfo children : rows) {
            consumer.accept(children);
            if (!CollectionUtils.isEmpty(children.getChildren())) {
                recursive(children.getChildren(), consumer);
            }
        }
    }

    /**
     * Clears the id and report id only for calculated fields whose id is in the captured list,
     * skipping null entries. Nested referenced fields are visited only under a cleared parent, and
     * a nested field is itself cleared only if its id was also captured.
     */
    private static void clearRptCalFields(List<CalculateFieldBo> refCalculateFields, List<String> rptCalFieldIds) {
        for (CalculateFieldBo bo : refCalculateFields) {
            if (null != bo && rptCalFieldIds.contains(bo.getId())) {
                bo.setId(null);
                bo.setReportId(null);
                if (!CollectionUtils.isEmpty(bo.getRefCalculateFields())) {
                    clearRptCalFields(bo.getRefCalculateFields(), rptCalFieldIds);
                }
            }
        }
    }

    /**
     * For every row field, both the group name field and each child field go through
     * clearFieldInfoId.
     */
    private static void clearRowFieldId(List<RowFieldInfo> rowFieldInfos, List<String> rptCalFieldIds) {
        rowFieldInfos.forEach(rowFieldInfo -> {
            clearFieldInfoId(rowFieldInfo.getGroupName(), rptCalFieldIds);
            if (!CollectionUtils.isEmpty(rowFieldInfo._getChildFields())) {
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    clearFieldInfoId(fieldInfo, rptCalFieldIds);
                });
            }
        });
    }

    /**
     * With captured ids ["c1"], a field with field id "c1" ends with null, while one with "f9"
     * keeps "f9". Both lose their row field id.
     */
    private static void clearFieldInfoId(FieldInfo fieldInfo, List<String> rptCalFieldIds) {
        if (rptCalFieldIds.contains(fieldInfo.getFieldId())) {
            fieldInfo.setFieldId(null);
        }
        fieldInfo.setRowFieldId(null);
    }

    /**
     * Remaps each filter's field id and group field id onto the assigned analysis object, matching
     * field ids by field alias and group field ids by group field number. For example, a filter
     * with field id "101" whose stored alias is "age" receives the id of the field aliased "age"
     * under the new object, such as "205".
     */
    private static void clearFilterId(ReportManageConfigInfo reportManageConfigInfo, List<FilterBo> filters) {
        // A null or empty filter list leaves nothing to remap.
        if (filters == null || filters.isEmpty()) {
            return;
        }
        try {
            String newAnObjIdStr = reportManageConfigInfo.getAssignObj().getAnObj().getId();
            // The analysis object id must parse as a long. Otherwise the NumberFormatException is
            // caught below and the filters stay unchanged.
            long newAnObjId = Long.parseLong(newAnObjIdStr);

            // 1. 收集并查询原字段ID映射
            List<Long> anObjFieldIds = filters.stream()
                    .filter(filterBo -> HRStringUtils.isNotEmpty(filterBo.getFieldId()))
                    .map(filterBo -> Long.valueOf(filterBo.getFieldId()))
                    .collect(Collectors.toList());

            HRBaseServiceHelper anObjFieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
            DynamicObjectCollection anObjFieldCol = anObjFieldHelper.queryOriginalCollection(
                    "id, fieldalias", new QFilter[]{new QFilter("id", "in", anObjFieldIds)});

            // Collectors.toMap throws on duplicate keys. Any such exception while building these
            // maps happens before the replacement loop, so the filters are left untouched.
            Map<String, String> fieldAliasMap = anObjFieldCol.stream()
                    .collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getString("fieldalias")));

            // 2. 查询新字段ID映射
            DynamicObjectCollection newFieldCol = anObjFieldHelper.queryOriginalCollection(
                    "id, fieldalias", new QFilter[]{new QFilter("anobj", "=", newAnObjId),
                    new QFilter("fieldalias", "in", fieldAliasMap.values())});
            Map<String, String> newFieldIdMap = newFieldCol.stream()
                    .collect(Collectors.toMap(dy -> dy.getString("fieldalias"), dy -> dy.getString("id")));

            // 3. 查询分组字段映射
            List<Long> groupFieldIds = filters.stream()
                    .filter(filterBo -> HRStringUtils.isNotEmpty(filterBo.getGroupFieldId()))
                    .map(filterBo -> Long.valueOf(filterBo.getGroupFieldId()))
                    .collect(Collectors.toList());

            // These maps stay empty when no filter has a group field id, so the loop then sets
            // every group field id to null.
            Map<String, String> groupFieldNumberMap = Maps.newHashMapWithExpectedSize(16);
            Map<String, String> newGroupFieldIdMap = Maps.newHashMapWithExpectedSize(16);

            if (!groupFieldIds.isEmpty()) {
                HRBaseServiceHelper groupFieldHelper = new HRBaseServiceHelper("hrptmc_anobjgroupfield");
                DynamicObjectCollection groupFieldCol = groupFieldHelper.queryOriginalCollection(
                        "id, number", new QFilter[]{new QFilter("id", "in", groupFieldIds)});
                groupFieldNumberMap = groupFieldCol.stream()
                        .collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getString("number")));

                DynamicObjectCollection newGroupFieldCol = groupFieldHelper.queryOriginalCollection(
                        "id, number", new QFilter[]{new QFilter("anobj", "=", newAnObjId),
                        new QFilter("number", "in", groupFieldNumberMap.values())});
                newGroupFieldIdMap = newGroupFieldCol.stream()
                        .collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy.getString("id")));
            }

            // 4. 替换filter中的ID
            for (FilterBo filter : filters) {
                // A filter without a field id, or whose alias has no match under the new object,
                // ends with a null field id. The same holds for the group field id.
                String fieldAlias = fieldAliasMap.get(filter.getFieldId());
                filter.setFieldId(newFieldIdMap.get(fieldAlias));

                String groupFieldNumber = groupFieldNumberMap.get(filter.getGroupFieldId());
                filter.setGroupFieldId(newGroupFieldIdMap.get(groupFieldNumber));
            }
        } catch (Exception exception) {
            // The exception is only logged. clearId then goes on to process the work reports.
            LOGGER.error("filter copy error: ", exception);
        }
    }

}
