/*
 * Keeps report display schemes in step with the report's fields. A display scheme is stored as
 * JSON per analysis report and read by getRptDisplaySchemeInfo; the add and remove methods take
 * that parsed object and edit either the rows or the columns of each child scheme, chosen by
 * passing getRows or getColumns as the area function. The edits change the object in memory only;
 * nothing here saves it back.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;

/**
 * 报表显示方案服务
 */
public final class RptDisplaySchemeService {

    private RptDisplaySchemeService() {
    }

    /**
     * 报表的空显示方案：未选行列字段，非默认
     */
    public static RptDisplaySchemeEtyInfo genEmptyDisplaySchemeEty(ReportManageConfigInfo reportManageConfigInfo) {
        RptDisplaySchemeEtyInfo ety = new RptDisplaySchemeEtyInfo();
        // "0" marks the scheme as non-default; no row or column fields are added.
        ety.setDef("0");
        return ety;
    }

    /**
     * 分析报表的显示方案：hrptmc_rptdispscm 的记录（workrpt、config 显示方案JSON），没有时为null
     */
    public static RptDisplaySchemeInfo getRptDisplaySchemeInfo(Long workRptId) {
        // Only the config of the first matching record is read and parsed into
        // RptDisplaySchemeInfo; with no record the result is null.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptdispscm").query("config", new QFilter[] {new QFilter("workrpt", "=", workRptId)})).findFirst()
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), RptDisplaySchemeInfo.class)).orElse(null);
    }

    /**
     * 删除行字段后，各显示方案去掉该字段
     */
    public static void removeRowField(RptDisplaySchemeInfo rptDisplaySchemeInfo, String fieldAlias) {
        removeField(rptDisplaySchemeInfo, fieldAlias, RptDisplaySchemeEtyInfo::getRows);
    }

    public static void removeColField(RptDisplaySchemeInfo rptDisplaySchemeInfo, String fieldAlias) {
        removeField(rptDisplaySchemeInfo, fieldAlias, RptDisplaySchemeEtyInfo::getColumns);
    }

    /**
     * 新加的行字段加入各显示方案
     */
    public static void addRowField(RptDisplaySchemeInfo rptDisplaySchemeInfo, FieldInfo fieldInfo) {
        addField(rptDisplaySchemeInfo, fieldInfo, RptDisplaySchemeEtyInfo::getRows);
    }

    public static void addColField(RptDisplaySchemeInfo rptDisplaySchemeInfo, FieldInfo fieldInfo) {
        addField(rptDisplaySchemeInfo, fieldInfo, RptDisplaySchemeEtyInfo::getColumns);
    }

    private static void removeField(RptDisplaySchemeInfo rptDisplaySchemeInfo, String fieldAlias,
            Function<RptDisplaySchemeEtyInfo, List<RptDisplaySchemeFieldInfo>> area) {
        if (rptDisplaySchemeInfo != null) {
            // Each child scheme's chosen area is pruned; a null scheme info is a no-op.
            rptDisplaySchemeInfo.getChildren().forEach(ety -> removeField(area.apply(ety), fieldAlias));
        }
    }

    private static void removeField(List<RptDisplaySchemeFieldInfo> fields, String fieldAlias) {
        // Removes matches at this level, then recurses into the remaining fields' children, so a
        // field with this alias is removed at any depth.
        fields.removeIf(field -> fieldAlias.equals(field.getFieldAlias()));
        fields.forEach(field -> removeField(field.getChildren(), fieldAlias));
    }

    private static void addField(RptDisplaySchemeInfo rptDisplaySchemeInfo, FieldInfo fieldInfo,
            Function<RptDisplaySchemeEtyInfo, List<RptDisplaySchemeFieldInfo>> area) {
        // A null scheme info is a no-op, as in removeField.
        if (rptDisplaySchemeInfo == null) {
            return;
        }
        for (RptDisplaySchemeEtyInfo ety : rptDisplaySchemeInfo.getChildren()) {
            List<RptDisplaySchemeFieldInfo> fields = area.apply(ety);
            // Duplicates are checked only among the area's top-level fields by alias, so a nested
            // field with the same alias does not prevent the add.
            if (fields.stream().noneMatch(field -> fieldInfo.getNumberAlias().equals(field.getFieldAlias()))) {
                RptDisplaySchemeFieldInfo field = new RptDisplaySchemeFieldInfo();
                field.setFieldId(fieldInfo.getFieldId());
                field.setFieldAlias(fieldInfo.getNumberAlias());
                field.setDisplayName(fieldInfo.getDisplayName());
                // Appended at the end of the area with the id, alias and display name copied from
                // the field; the alias comes from its number alias.
                fields.add(field);
            }
        }
    }
}
