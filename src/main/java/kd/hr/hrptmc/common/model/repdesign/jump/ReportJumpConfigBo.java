/*
 * Describes one jump from a clicked report field to a target report. The alias, jump type, target
 * and ids are plain text or numbers. Two lists hold field pairings: one passes source values on as
 * filters, and the other maps this report's filters onto target fields. The two nested classes
 * share one shape, since a jump rule is a field pairing that adds an id of its own. Both lists
 * start empty, but the map of allowed target fields per source field starts null, so readers must
 * check it before use.
 */
package kd.hr.hrptmc.common.model.repdesign.jump;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 报表跳转配置：点击字段（fieldAlias）跳转到目标报表（target，报表id）
 */
public class ReportJumpConfigBo {

    private String fieldAlias;

    private String jumpType;

    private String target;

    /**
     * Text id of this configuration. It is separate from the numeric reportId and from the id that
     * each jump rule carries.
     */
    private String id;

    private Long reportId;

    /**
     * Kept as one comma-joined string; nothing in this class splits or checks it.
     */
    private String ruleGroup;

    /**
     * The getters return these live lists, so adding to a returned list changes this
     * configuration. The setters replace the list reference and can store null.
     */
    private List<JumpRuleEntryBo> jumpRuleEntry = new ArrayList<>();

    private List<ReportJumpFieldMapEntryBo> fieldMap = new ArrayList<>();

    private Map<String, List<QueryFieldBo>> jumpRuleTargetRange;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 配置所在的报表
     */
    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    /**
     * 跳转规则组，逗号分隔
     */
    public String getRuleGroup() {
        return ruleGroup;
    }

    public void setRuleGroup(String ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    /**
     * 跳转规则：源字段的值作为目标报表字段的过滤条件
     */
    public List<JumpRuleEntryBo> getJumpRuleEntry() {
        return jumpRuleEntry;
    }

    public void setJumpRuleEntry(List<JumpRuleEntryBo> jumpRuleEntry) {
        this.jumpRuleEntry = jumpRuleEntry;
    }

    /**
     * 跨分析对象时本报表筛选与目标报表字段的对应
     */
    public List<ReportJumpFieldMapEntryBo> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(List<ReportJumpFieldMapEntryBo> fieldMap) {
        this.fieldMap = fieldMap;
    }

    /**
     * 跨分析对象时每个源字段可对应的目标报表字段
     */
    public Map<String, List<QueryFieldBo>> getJumpRuleTargetRange() {
        return jumpRuleTargetRange;
    }

    public void setJumpRuleTargetRange(Map<String, List<QueryFieldBo>> jumpRuleTargetRange) {
        this.jumpRuleTargetRange = jumpRuleTargetRange;
    }

    /**
     * 跳转规则：源字段（本报表字段别名）的值作为目标字段（目标报表字段别名）的过滤条件
     */
    public static class JumpRuleEntryBo extends ReportJumpFieldMapEntryBo {

        /**
         * Id of this single rule, independent of the outer configuration's id field.
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * 本报表字段与目标报表字段的对应（筛选对应时为筛选字段与目标报表的同名字段）
     */
    public static class ReportJumpFieldMapEntryBo {

        /**
         * sourceField and targetField are aliases matched only as text. Nothing here checks that
         * either one exists in its report.
         */
        private String sourceField;

        private LocaleString sourceFieldName;

        private String targetField;

        public String getSourceField() {
            return sourceField;
        }

        public void setSourceField(String sourceField) {
            this.sourceField = sourceField;
        }

        public LocaleString getSourceFieldName() {
            return sourceFieldName;
        }

        public void setSourceFieldName(LocaleString sourceFieldName) {
            this.sourceFieldName = sourceFieldName;
        }

        public String getTargetField() {
            return targetField;
        }

        public void setTargetField(String targetField) {
            this.targetField = targetField;
        }
    }
}
