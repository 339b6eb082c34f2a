/*
 * Runs after the save transaction of a report and writes its child records from the
 * reportManageConfigInfo variable. For every report entity it first deletes the work reports that
 * are no longer listed, together with their config, display scheme and jump rows. It then saves
 * each listed work report under its given id and rebuilds that report's config and related rows.
 * Filters, calculated fields, preset indexes and date splits are replaced: all existing rows for
 * the report are deleted and the new ones inserted. The report mark is replaced only when its own
 * variable is set. The config is parsed once, and its filter models are changed in place while
 * saving.
 */
package kd.hr.hrptmc.opplugin.web.repdesign;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

/**
 * 报表保存操作：把操作参数中的报表配置（reportManageConfigInfo JSON）保存为报表的下级数据——分析报表（hrptmc_workrpt）
 * 及其配置（hrptmc_rptconfig，小计字段存于 hrptmc_rptrowfield）、显示方案（hrptmc_rptdispscm）、跳转配置
 * （hrptmc_rptjumpconfig），以及报表的过滤项（hrptmc_rptfilter）、计算字段（hrptmc_calfield）、预置指标
 * （hrptmc_rptpreindex）、日期拆分（hrptmc_rptsplitdate）与设置过的报表标记（hrptmc_reportmark）；不再有的旧数据删除
 */
public class ReportManageSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Without this variable nothing is deleted or written, so the saved children stay as they
        // were.
        String reportManageConfigStr = getOption().getVariableValue("reportManageConfigInfo");
        if (reportManageConfigStr == null) {
            return;
        }
        // Parsed once, so every entity in the loop is saved from the same config.
        ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(reportManageConfigStr, ReportManageConfigInfo.class);
        for (DynamicObject report : e.getDataEntities()) {
            long rptManageId = report.getLong("id");
            // Ids are compared as strings, matching the getString call on the old rows below.
            Set<String> workRptIds = reportManageConfigInfo.getWorkRpt().stream().map(WorkRptInfo::getWorkRptId).collect(Collectors.toSet());
            for (DynamicObject oldWorkRpt : query("hrptmc_workrpt", "rptmanage", rptManageId)) {
                // A stored work report missing from the config is removed along with its config,
                // display scheme and jump rows.
                if (!workRptIds.contains(oldWorkRpt.getString("id"))) {
                    deleteWorkRpt(oldWorkRpt.getLong("id"));
                }
            }
            for (WorkRptInfo workRptInfo : reportManageConfigInfo.getWorkRpt()) {
                // Listed work reports are saved after the deletions, each under the id from the
                // config.
                saveWorkRpt(rptManageId, workRptInfo);
            }
            // Old filters are deleted first, so the saved set is exactly the list below.
            deleteAll("hrptmc_rptfilter", "rptmanage", rptManageId);
            List<FilterBo> filters = reportManageConfigInfo.getFilter();
            for (int i = 0; i < filters.size(); i++) {
                // The index is rewritten to the list position before serializing, e.g. the third
                // filter is stored with index 2, whatever it held before.
                filters.get(i).setIndex(i);
                DynamicObject filter = newRow("hrptmc_rptfilter", "rptmanage", rptManageId);
                filter.set("config", SerializationUtils.toJsonString(filters.get(i)));
                save(filter);
            }
            saveAnObjParts(rptManageId, reportManageConfigInfo.getAssignObj());
            // The mark comes from a separate variable, reportMarkInfo.
            saveReportMark(rptManageId, getOption().getVariableValue("reportMarkInfo"));
        }
    }

    /**
     * 报表标记（hrptmc_reportmark）：设计页设置过时替换已保存的
     */
    private static void saveReportMark(long rptManageId, String reportMarkStr) {
        // A missing variable leaves the stored mark as it is.
        if (reportMarkStr == null) {
            return;
        }
        ReportMarkInfo reportMarkInfo = SerializationUtils.fromJsonString(reportMarkStr, ReportMarkInfo.class);
        // Deleting first keeps at most one mark row per report.
        deleteAll("hrptmc_reportmark", "rptmanage", rptManageId);
        DynamicObject reportMark = newRow("hrptmc_reportmark", "rptmanage", rptManageId);
        reportMark.set("isshow", reportMarkInfo.getIsShow());
        reportMark.set("content", reportMarkInfo.getContent());
        save(reportMark);
    }

    private void saveWorkRpt(long rptManageId, WorkRptInfo workRptInfo) {
        // The id must be numeric; a non-numeric string throws here, and the save fails.
        long workRptId = Long.parseLong(workRptInfo.getWorkRptId());
        DynamicObject workRpt = newRow("hrptmc_workrpt", "rptmanage", rptManageId);
        // The row keeps the id from the config, the same id that was compared against the stored
        // rows above.
        workRpt.set("id", workRptId);
        workRpt.set("key", workRptInfo.getKey());
        workRpt.set("row", SerializationUtils.toJsonString(workRptInfo.getRows()));
        workRpt.set("column", SerializationUtils.toJsonString(workRptInfo.getColumns()));
        workRpt.set("dimmap", SerializationUtils.toJsonString(workRptInfo.getDimMaps()));
        save(workRpt);
        ReportConfigInfo config = workRptInfo.getReportConfig();
        // Only the first existing config of this work report is looked up. Its id is reused for
        // the new row; when there is none, a fresh id comes from ID.genLongId.
        DynamicObject oldConfig = query("hrptmc_rptconfig", "workrpt", workRptId).stream().findFirst().orElse(null);
        DynamicObject rptConfig = newRow("hrptmc_rptconfig", "workrpt", workRptId);
        rptConfig.set("id", oldConfig == null ? ID.genLongId() : oldConfig.getLong("id"));
        rptConfig.set("type", config.getType());
        rptConfig.set("page", config.getPage());
        rptConfig.set("total", config.getTotal());
        rptConfig.set("totalname", config.getTotalName());
        rptConfig.set("showseq", config.getShowSeq());
        rptConfig.set("mergecell", config.getMergeCell());
        // When there is no freeze column, 0 is saved.
        rptConfig.set("freeze", config.getFreezeCol() == null ? 0 : config.getFreezeCol().getFreezeNum());
        // toJson leaves absent settings null rather than serializing them.
        rptConfig.set("headermerge", toJson(config.getHeaderMerge()));
        rptConfig.set("rowcoltransposition", toJson(config.getRowColTransposition()));
        rptConfig.set("headstyle", toJson(config.getHs()));
        rptConfig.set("legend", toJson(config.getLegend()));
        rptConfig.set("tableconfig", config.getTableConfig());
        rptConfig.set("rowadvancesort", toJson(config.getAdvanceSortRowList()));
        rptConfig.set("coladvancesort", toJson(config.getAdvanceSortColList()));
        rptConfig.set("algorithmcol", toJson(config.getAlgorithmCol()));
        rptConfig.set("subtotal", config.getSubtotal().getSubtotal());
        rptConfig.set("subtotalname", config.getSubtotal().getName());
        // Subtotal fields are saved as separate row-field records first, and the config only holds
        // references to them.
        rptConfig.set("subtotalfield", saveSubtotalFields(config.getSubtotal().getFields()));
        DynamicObjectCollection algorithms = new DynamicObjectCollection();
        // Each algorithm map becomes one entry row, read through its indexField and algorithm
        // keys.
        for (Map<String, String> indexAlgorithm : config.getIndexAlgorithmList()) {
            DynamicObject algorithm = new DynamicObject("entryentity1");
            algorithm.set("indexfield", indexAlgorithm.get("indexField"));
            algorithm.set("algorithm", indexAlgorithm.get("algorithm"));
            algorithms.add(algorithm);
        }
        rptConfig.set("entryentity1", algorithms);
        // Four style lists are stored as entry rows tagged 0 to 3 in this order. A null list adds
        // no row, so its code is then absent.
        DynamicObjectCollection lastStyles = new DynamicObjectCollection();
        addLastStyle(lastStyles, "0", config.getHls().getCs());
        addLastStyle(lastStyles, "1", config.getHls().getBgs());
        addLastStyle(lastStyles, "2", config.getBls().getCs());
        addLastStyle(lastStyles, "3", config.getBls().getBgs());
        rptConfig.set("entryentity", lastStyles);
        save(rptConfig);
        // The display scheme is replaced: old rows are deleted, and a new one is inserted only
        // when the config has a scheme.
        deleteAll("hrptmc_rptdispscm", "workrpt", workRptId);
        if (config.getRptDisplaySchemeInfo() != null) {
            DynamicObject displayScheme = newRow("hrptmc_rptdispscm", "workrpt", workRptId);
            displayScheme.set("config", SerializationUtils.toJsonString(config.getRptDisplaySchemeInfo()));
            save(displayScheme);
        }
        deleteAll("hrptmc_rptjumpconfig", "workrpt", workRptId);
        // A null jump list leaves the work report with no jump rows after the delete above.
        if (config.getReportJumpConfigList() != null) {
            for (ReportJumpConfigBo jumpConfig : config.getReportJumpConfigList()) {
                DynamicObject jump = newRow("hrptmc_rptjumpconfig", "workrpt", workRptId);
                jump.set("config", SerializationUtils.toJsonString(jumpConfig));
                save(jump);
            }
        }
    }

    /**
     * 小计字段存为行字段（hrptmc_rptrowfield），返回引用它们的分录
     */
    private DynamicObjectCollection saveSubtotalFields(List<FieldInfo> fields) {
        DynamicObjectCollection subtotalFields = new DynamicObjectCollection();
        for (FieldInfo field : fields) {
            // Each subtotal field becomes its own row-field record.
            DynamicObject rowField = new HRBaseServiceHelper("hrptmc_rptrowfield").generateEmptyDynamicObject();
            // A given row-field id is reused, so the record is saved under it; without one, a new
            // id is generated.
            rowField.set("id", field.getRowFieldId() == null ? ID.genLongId() : Long.parseLong(field.getRowFieldId()));
            rowField.set("numberalias", field.getNumberAlias());
            // Only the value returned by getLocaleValue is stored; a missing display name stores
            // null.
            rowField.set("displayname", field.getDisplayName() == null ? null : field.getDisplayName().getLocaleValue());
            save(rowField);
            DynamicObject subtotalField = new DynamicObject("subtotalfield");
            // The entry references the row field by its id, read back from the row just saved.
            subtotalField.set("fbasedataid_id", rowField.getLong("id"));
            subtotalFields.add(subtotalField);
        }
        return subtotalFields;
    }

    /**
     * Tags a serialized color list with its style type; nothing is added for a null list.
     */
    private static void addLastStyle(DynamicObjectCollection lastStyles, String styleType, List<String> colors) {
        if (colors != null) {
            DynamicObject lastStyle = new DynamicObject("entryentity");
            lastStyle.set("styletype", styleType);
            lastStyle.set("laststyle", SerializationUtils.toJsonString(colors));
            lastStyles.add(lastStyle);
        }
    }

    /**
     * 报表的计算字段、引用的预置指标与日期拆分
     */
    private void saveAnObjParts(long rptManageId, AnObjDetailInfo anObjDetailInfo) {
        // The analysis object id arrives as a string and must parse as a long.
        long anObjId = Long.parseLong(anObjDetailInfo.getAnObj().getId());
        // Report calculated fields are found by report id, so only this report's set is replaced.
        deleteAll("hrptmc_calfield", "report", rptManageId);
        for (CalculateFieldBo calculateField : anObjDetailInfo.getReportCalFields()) {
            DynamicObject calField = newRow("hrptmc_calfield", "report", rptManageId);
            // Each field also records the analysis object it was built on.
            calField.set("anobj", anObjId);
            calField.set("config", SerializationUtils.toJsonString(calculateField));
            save(calField);
        }
        deleteAll("hrptmc_rptpreindex", "rptmanage", rptManageId);
        for (IndexFieldInfo index : anObjDetailInfo.getIndexList()) {
            // Only indexes whose fieldSrc is "2" are stored as preset-index references, by their
            // field id.
            if ("2".equals(index.getFieldSrc())) {
                DynamicObject preIndex = newRow("hrptmc_rptpreindex", "rptmanage", rptManageId);
                preIndex.set("preindex", Long.parseLong(index.getFieldId()));
                save(preIndex);
            }
        }
        deleteAll("hrptmc_rptsplitdate", "rptmanage", rptManageId);
        HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        for (DimensionFieldInfo dimension : anObjDetailInfo.getDimensionList()) {
            // Only dimensions flagged for date splitting get a row.
            if (dimension.getSplitDateSub()) {
                DynamicObject splitDate = newRow("hrptmc_rptsplitdate", "rptmanage", rptManageId);
                // The alias must contain !, because both parts are read. The first part names the
                // query field and the second becomes number, e.g. a!b links query field a and
                // stores number b.
                String[] aliasAndNumber = dimension.getFieldAlias().split("!");
                // The query field is looked up by alias within this analysis object only, and its
                // id is linked.
                splitDate.set("anobjfield", queryFieldHelper.queryOne("id", new QFilter[] {new QFilter("anobj", "=", anObjId),
                        new QFilter("fieldalias", "=", aliasAndNumber[0])}));
                splitDate.set("number", aliasAndNumber[1]);
                save(splitDate);
            }
        }
    }

    private void deleteWorkRpt(long workRptId) {
        // Deletes the work report and then every child that references it through workrpt.
        new HRBaseServiceHelper("hrptmc_workrpt").deleteOne(workRptId);
        deleteAll("hrptmc_rptconfig", "workrpt", workRptId);
        deleteAll("hrptmc_rptdispscm", "workrpt", workRptId);
        deleteAll("hrptmc_rptjumpconfig", "workrpt", workRptId);
    }

    /**
     * Loads only the id of each row whose parent field equals the given id.
     */
    private static List<DynamicObject> query(String entity, String parentField, long parentId) {
        return List.of(new HRBaseServiceHelper(entity).query("id", new QFilter[] {new QFilter(parentField, "=", parentId)}));
    }

    private static void deleteAll(String entity, String parentField, long parentId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // Deletes one row at a time by primary key; when no rows match, nothing is deleted.
        query(entity, parentField, parentId).forEach(row -> helper.deleteOne(row.getPkValue()));
    }

    private static DynamicObject newRow(String entity, String parentField, long parentId) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        // The parent field name depends on the entity, e.g. rptmanage, workrpt or report.
        row.set(parentField, parentId);
        return row;
    }

    private static void save(DynamicObject row) {
        new HRBaseServiceHelper(row.getEntityName()).saveOne(row);
    }

    /**
     * Serializes only non-null values.
     */
    private static String toJson(Object value) {
        return value == null ? null : SerializationUtils.toJsonString(value);
    }
}
