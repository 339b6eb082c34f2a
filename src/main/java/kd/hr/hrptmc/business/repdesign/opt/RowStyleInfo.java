/*
 * Mutable row-style request holding the style last applied, plus style rules grouped by field.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;
import kd.hr.hrptmc.business.repdesign.info.ReportLastStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;

/**
 * 报表设计：行样式（最近使用的样式与按字段别名的样式规则）
 */
public class RowStyleInfo {

    private ReportLastStyleInfo lastStyle;

    /**
     * Keyed by unique alias. FieldInfoUtil.setStyleMap looks up each row field here and sets null
     * on any field that has no entry.
     */
    private Map<String, List<ReportStyleMapInfo>> fieldStyleMap;

    public ReportLastStyleInfo getLastStyle() {
        return lastStyle;
    }

    public void setLastStyle(ReportLastStyleInfo lastStyle) {
        this.lastStyle = lastStyle;
    }

    public Map<String, List<ReportStyleMapInfo>> getFieldStyleMap() {
        return fieldStyleMap;
    }

    public void setFieldStyleMap(Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        this.fieldStyleMap = fieldStyleMap;
    }
}
