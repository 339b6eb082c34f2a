/*
 * Loads, prunes and applies report jump configs. Configs are read as JSON from
 * hrptmc_rptjumpconfig for each worksheet. They are trimmed when fields are removed or transposed
 * to columns, refreshed with display names, and checked against hrptmc_reportmanage for a target
 * that still exists. At run time, clickLink and chartClickLink turn clicked data into a
 * FormShowParameter that opens the target preview with a serialized jumpFilter. addJumpQFilters on
 * the opened report turns that parameter back into where filters, so both sides must agree on the
 * field and values keys. setTableHeadHyperLink marks header cells that can jump.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

/**
 * 报表跳转配置：hrptmc_rptjumpconfig 的记录（workrpt、config 跳转配置JSON）
 */
public class ReportJumpConfigService {

    /**
     * The entity that holds reports; getTargetReport loads targets from it by id, and
     * queryReportsForJump lists all of its rows.
     */
    private static final String REPORT_MANAGE = "hrptmc_reportmanage";

    /**
     * Single shared instance; the class has no mutable fields, so calls do not affect each other.
     */
    private static final ReportJumpConfigService INSTANCE = new ReportJumpConfigService();

    public static ReportJumpConfigService getInstance() {
        return INSTANCE;
    }

    public List<ReportJumpConfigBo> queryReportJumpConfig(Long workRptId) {
        // Deserializes the config column of each matching record into one ReportJumpConfigBo,
        // keeping query order; no records gives an empty list.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptjumpconfig").query("config", new QFilter[] {new QFilter("workrpt", "=", workRptId)}))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), ReportJumpConfigBo.class)).collect(Collectors.toList());
    }

    /**
     * 删除字段后去掉该字段的跳转配置与以它为源字段的跳转规则
     */
    public void updateJumpConfigCache(String fieldAlias, ReportConfigInfo reportConfigInfo) {
        // Works in place on the config's own list, so the removals are visible to every holder of
        // reportConfigInfo; nothing is written to the database here.
        List<ReportJumpConfigBo> jumpConfigs = reportConfigInfo.getReportJumpConfigList();
        if (jumpConfigs == null) {
            return;
        }
        // Configs attached to the removed field go first; fieldAlias must be non-null because
        // equals is called on it.
        jumpConfigs.removeIf(jumpConfig -> fieldAlias.equals(jumpConfig.getFieldAlias()));
        // Next, rules in the remaining configs that read from the field are dropped, so each
        // config's getJumpRuleEntry must be non-null.
        jumpConfigs.forEach(jumpConfig -> jumpConfig.getJumpRuleEntry().removeIf(rule -> fieldAlias.equals(rule.getSourceField())));
    }

    /**
     * 行列转置后，转置到列上的字段不再跳转
     */
    public void updateJumpConfigCache(MergeInfo rowColTransposition, ReportConfigInfo reportConfigInfo) {
        // Without a transposition or its headers there are no fields to prune.
        if (rowColTransposition == null || rowColTransposition.getHeaders() == null) {
            return;
        }
        // Each transposed field is pruned through the alias overload, so its configs and any rules
        // sourced from it are removed exactly as if the field had been deleted.
        FieldInfoUtil.getAllRowFields(rowColTransposition.getHeaders())
                .forEach(field -> updateJumpConfigCache(field.getNumberAlias(), reportConfigInfo));
    }

    /**
     * 可跳转的报表：同一分析对象的报表与其他分析对象的报表，各为 {id, number, name, anObjId}
     */
    public void queryReportsForJump(long anObjId, List<Map<String, Object>> jumpReportList, List<Map<String, Object>> currentAnObjJumpReportList) {
        // Queries every report with an empty filter array, the current one included; the two
        // caller-owned lists are only appended to.
        for (DynamicObject report : new HRBaseServiceHelper(REPORT_MANAGE).query("id, number, name, anobjid", new QFilter[0])) {
            Map<String, Object> reportMap = new HashMap<>(8);
            reportMap.put("id", report.getString("id"));
            reportMap.put("number", report.getString("number"));
            reportMap.put("name", report.getString("name"));
            // The id is stored as a string and anObjId as a long. A report whose anobjid equals
            // the given anObjId goes to currentAnObjJumpReportList, and every other report goes to
            // jumpReportList.
            reportMap.put("anObjId", report.getLong("anobjid"));
            (report.getLong("anobjid") == anObjId ? currentAnObjJumpReportList : jumpReportList).add(reportMap);
        }
    }

    /**
     * 跳转规则的源字段名称取报表上字段的显示名；目标报表已不存在的配置去掉，有去掉的返回true
     */
    public boolean setJumpRuleSourceFieldDisplayName(List<ReportJumpConfigBo> jumpConfigs, ReportManageConfigInfo reportManageConfigInfo) {
        if (jumpConfigs == null) {
            return false;
        }
        Map<String, FieldInfo> fieldMap = FieldInfoUtil.getAllRowFieldMap(reportManageConfigInfo.getRows());
        // A column field is added only where no row field already uses its alias, so a row field
        // wins when aliases collide.
        reportManageConfigInfo.getColumns().forEach(field -> fieldMap.putIfAbsent(field.getNumberAlias(), field));
        jumpConfigs.forEach(jumpConfig -> jumpConfig.getJumpRuleEntry().forEach(rule -> {
            // Rules whose source alias is on neither rows nor columns keep their previous name.
            FieldInfo field = fieldMap.get(rule.getSourceField());
            if (field != null) {
                rule.setSourceFieldName(field.getDisplayName());
            }
        }));
        // Pruning runs after naming and queries the report table once per config through
        // getTargetReport; the result tells the caller whether the list shrank.
        return jumpConfigs.removeIf(jumpConfig -> getTargetReport(jumpConfig) == null);
    }

    /**
     * 查询前校验：跳转的目标报表都还存在
     */
    public boolean validate(ReportManageConfigInfo reportManageConfigInfo, IFormView view) {
        List<ReportJumpConfigBo> jumpConfigs = reportManageConfigInfo.getReportConfig().getReportJumpConfigList();
        // Fails on the first config whose target is null or no longer found, after showing a tip;
        // a null config list passes.
        if (jumpConfigs != null && jumpConfigs.stream().anyMatch(jumpConfig -> getTargetReport(jumpConfig) == null)) {
            view.showTipNotification(ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。", "ReportManageEditPlugin_26", "hrmp-hrptmc-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 点击图表：数据中第一个配置了跳转的字段跳转，没有时在错误信息中说明
     */
    public FormShowParameter chartClickLink(Map<String, String> allFieldData, ReportManageConfigInfo reportManageConfigInfo, List<QFilter> whereQFilters,
            List<QFilter> onQFilters, StringBuilder errorMsg) {
        List<ReportJumpConfigBo> jumpConfigs = reportManageConfigInfo.getReportConfig().getReportJumpConfigList();
        // The first config in list order whose alias is a key of the clicked data wins; for
        // example, configs on [age, dept] with data keys {dept, count} pick dept.
        ReportJumpConfigBo jumpConfig = jumpConfigs == null ? null
                : jumpConfigs.stream().filter(config -> allFieldData.containsKey(config.getFieldAlias())).findFirst().orElse(null);
        if (jumpConfig == null) {
            // The message is appended to the caller's builder, so any earlier text stays in front
            // of it.
            errorMsg.append(ResManager.loadKDString("未配置跳转。", "ReportJumpConfigService_0", "hrmp-hrptmc-business"));
            return null;
        }
        // Delegates with a one-row list and no admin org summary; if clickLink returns null
        // because the target is gone, that null is passed on with no error message.
        return clickLink(jumpConfig.getFieldAlias(), Collections.singletonList(allFieldData), reportManageConfigInfo, whereQFilters, onQFilters, null);
    }

    /**
     * 点击字段：打开目标报表，跳转规则的源字段在所点数据中的值作为目标字段的过滤条件（jumpFilter：[{field, values}]）；
     * 该字段没有跳转配置或目标报表已不存在时为null
     */
    public FormShowParameter clickLink(String fieldAlias, List<Map<String, String>> allFieldData, ReportManageConfigInfo reportManageConfigInfo,
            List<QFilter> whereQFilters, List<QFilter> onQFilters, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        List<ReportJumpConfigBo> jumpConfigs = reportManageConfigInfo.getReportConfig().getReportJumpConfigList();
        // If several configs share the alias, only the first one is used.
        ReportJumpConfigBo jumpConfig = jumpConfigs == null ? null
                : jumpConfigs.stream().filter(config -> fieldAlias.equals(config.getFieldAlias())).findFirst().orElse(null);
        // A missing config and a target report that no longer exists both end here and return
        // null.
        DynamicObject targetReport = jumpConfig == null ? null : getTargetReport(jumpConfig);
        if (targetReport == null) {
            return null;
        }
        // One filter per rule, in rule order.
        List<Map<String, Object>> jumpFilter = new ArrayList<>(jumpConfig.getJumpRuleEntry().size());
        for (ReportJumpConfigBo.JumpRuleEntryBo rule : jumpConfig.getJumpRuleEntry()) {
            Map<String, Object> filter = new HashMap<>(4);
            filter.put("field", rule.getTargetField());
            // The values are the source field's value in each clicked row, with duplicates removed
            // and first-seen order kept; for example, rows with A, B, A give [A, B]. A row without
            // the key contributes null.
            filter.put("values", allFieldData.stream().map(data -> data.get(rule.getSourceField())).distinct().collect(Collectors.toList()));
            jumpFilter.add(filter);
        }
        FormShowParameter parameter = new FormShowParameter();
        // Opens the preview form in a new main tab. The custom params name the report to load,
        // mark the view as a jump and carry the filter JSON that addJumpQFilters reads back.
        parameter.setFormId("hrptmc_report_preview");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("mark_is_report_jump_view", "true");
        parameter.setCustomParam("reportId", targetReport.getLong("id"));
        parameter.setCustomParam("reportName", targetReport.getString("name"));
        parameter.setCustomParam("jumpFilter", SerializationUtils.toJsonString(jumpFilter));
        return parameter;
    }

    /**
     * 跳转打开的报表：跳转带来的过滤条件（参数 jumpFilter）加入where过滤条件
     */
    public void addJumpQFilters(RptFilterInfo rptFilterInfo, IFormView view) {
        // Reports not opened by a jump have no such param, and then nothing is added.
        String jumpFilter = (String) view.getFormShowParameter().getCustomParam("jumpFilter");
        if (jumpFilter == null) {
            return;
        }
        // Each filter becomes an "in" where-filter on its target field and is appended after any
        // filters already present; the JSON is read as a list of maps with field and values keys.
        for (Map<String, Object> filter : (List<Map<String, Object>>) SerializationUtils.fromJsonString(jumpFilter, List.class)) {
            rptFilterInfo.addWhereQFilter(new QFilter((String) filter.get("field"), "in", filter.get("values")));
        }
    }

    private static DynamicObject getTargetReport(ReportJumpConfigBo jumpConfig) {
        // A null target gives null without a query; otherwise the target string is parsed as a
        // long id and looked up, and null means the report is gone.
        return jumpConfig.getTarget() == null ? null : new HRBaseServiceHelper(REPORT_MANAGE).queryOne(Long.parseLong(jumpConfig.getTarget()));
    }

    /**
     * 配置了跳转的字段，其表头设为超链接
     */
    public void setTableHeadHyperLink(ReportConfigInfo reportConfigInfo, ReportInfo reportInfo) {
        if (reportConfigInfo.getReportJumpConfigList() == null || reportInfo.getHead() == null) {
            return;
        }
        // Collected into a set so that each header lookup is a hash check rather than a list scan.
        Set<String> jumpFields = reportConfigInfo.getReportJumpConfigList().stream().map(ReportJumpConfigBo::getFieldAlias)
                .collect(Collectors.toSet());
        // Every header node, nested ones included, is set explicitly, so a header whose field lost
        // its config is turned back to false.
        visit(reportInfo.getHead().getHf(), head -> head.setHl(jumpFields.contains(head.getCodeAlias())));
    }

    private static void visit(List<ReportHeadRowInfo> heads, Consumer<ReportHeadRowInfo> consumer) {
        // Depth-first, parent before children; a null child list ends that branch.
        if (heads != null) {
            heads.forEach(head -> {
                consumer.accept(head);
                visit(head.getChildren(), consumer);
            });
        }
    }
}
