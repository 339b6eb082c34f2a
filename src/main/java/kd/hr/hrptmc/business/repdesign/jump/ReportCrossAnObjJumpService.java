/*
 * Builds field mappings for jumps whose target report may use a different analysis object. For
 * each jump config, it parses the target report id from getTarget and reads that report's analysis
 * object id from its manage record. The object's query fields, minus index fields, form the
 * dimension set. queryJumpReportFields pairs the current filters with dimensions of the same
 * alias, and buildJumpRuleTargetRange lists the dimensions of equal value type for each current
 * row field. The setters write these results back into each config.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

/**
 * 跨分析对象的报表跳转：本报表的字段按字段别名与值类型对应目标报表分析对象的维度字段
 */
public class ReportCrossAnObjJumpService {

    /**
     * Single shared instance; the class keeps no other state, so calls do not affect each other.
     */
    private static final ReportCrossAnObjJumpService INSTANCE = new ReportCrossAnObjJumpService();

    public static ReportCrossAnObjJumpService getInstance() {
        return INSTANCE;
    }

    /**
     * 每个跳转配置的筛选对应关系
     */
    public void setJumpFieldMap(List<ReportJumpConfigBo> jumpConfigs, ReportManageConfigInfo reportManageConfigInfo) {
        if (jumpConfigs != null) {
            // getTarget must hold a numeric id; a null or non-numeric target makes Long.parseLong
            // throw, and the remaining configs are then left unprocessed.
            jumpConfigs.forEach(jumpConfig -> jumpConfig.setFieldMap(queryJumpReportFields(Long.parseLong(jumpConfig.getTarget()), reportManageConfigInfo.getFilter())));
        }
    }

    /**
     * 每个跳转配置的规则可选目标字段
     */
    public void setJumpRuleTargetRangeForCrossAnObj(List<ReportJumpConfigBo> jumpConfigs, ReportManageConfigInfo reportManageConfigInfo) {
        if (jumpConfigs != null) {
            // Each config's range is built from its own target's dimension fields, so configs with
            // different targets get different candidate lists.
            jumpConfigs.forEach(jumpConfig -> jumpConfig.setJumpRuleTargetRange(
                    buildJumpRuleTargetRange(reportManageConfigInfo, getDimQueryFieldBos(Long.parseLong(jumpConfig.getTarget())))));
        }
    }

    /**
     * 本报表的筛选与目标报表的同别名维度字段（没有时目标字段为空）
     */
    public List<ReportJumpConfigBo.ReportJumpFieldMapEntryBo> queryJumpReportFields(long jumpReportId, List<FilterBo> filterBos) {
        // An alias missing from the target leaves targetField null. For example, with target
        // aliases [dept, org], a filter on dept maps to dept, while a filter on job maps to null.
        List<String> targetAliases = getDimQueryFieldBos(jumpReportId).stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toList());
        // One entry per filter, in the same order and including filters with no match, so the
        // result always has filterBos.size() entries.
        List<ReportJumpConfigBo.ReportJumpFieldMapEntryBo> fieldMap = new ArrayList<>(filterBos.size());
        for (FilterBo filterBo : filterBos) {
            ReportJumpConfigBo.ReportJumpFieldMapEntryBo entry = new ReportJumpConfigBo.ReportJumpFieldMapEntryBo();
            entry.setSourceField(filterBo.getFieldAlias());
            entry.setSourceFieldName(filterBo.getFilterAlias());
            entry.setTargetField(targetAliases.contains(filterBo.getFieldAlias()) ? filterBo.getFieldAlias() : null);
            fieldMap.add(entry);
        }
        return fieldMap;
    }

    /**
     * 目标报表分析对象的维度字段（非指标类型的查询字段）
     */
    public List<QueryFieldBo> getDimQueryFieldBos(long jumpReportId) {
        // Reads the anobjid column of the target report's manage record; that analysis object is
        // then expanded into its query fields.
        long anObjId = ReportManageService.getRptManage(jumpReportId).getLong("anobjid");
        // Fields whose value type AnalyseObjectService classifies as index are dropped, which
        // leaves only dimensions.
        return AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId).stream()
                .filter(field -> !AnalyseObjectService.getInstance().isIndexField(field.getValueType())).collect(Collectors.toList());
    }

    /**
     * 当前分析报表上每个维度字段可对应的目标字段：值类型相同的维度字段
     */
    public Map<String, List<QueryFieldBo>> buildJumpRuleTargetRange(ReportManageConfigInfo reportManageConfigInfo, List<QueryFieldBo> dimQueryFieldBos) {
        Map<String, List<QueryFieldBo>> targetRange = new HashMap<>(16);
        for (FieldInfo field : FieldInfoUtil.getAllRowFields(reportManageConfigInfo.getRows())) {
            // Row fields whose type is "2" are skipped and get no key in the map.
            if (!"2".equals(field.getType())) {
                // The map is keyed by number alias, so a later row field with the same alias
                // overwrites the earlier one. Targets match only on equal value type through
                // HRStringUtils.equals, so a field with no matching type maps to an empty list
                // rather than being absent.
                targetRange.put(field.getNumberAlias(), dimQueryFieldBos.stream()
                        .filter(target -> HRStringUtils.equals(target.getValueType(), field.getValueType())).collect(Collectors.toList()));
            }
        }
        return targetRange;
    }
}
