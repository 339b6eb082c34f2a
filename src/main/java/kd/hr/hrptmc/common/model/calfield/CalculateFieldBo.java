/*
 * Models a calculated field of an analysis object or a report: its display metadata, the stored
 * and display forms of its expression, and what the expression refers to, namely entity field
 * strings, other CalculateFieldBo objects and PreIndexBo preset indexes. Collections start empty
 * and are handed out by reference, while scalars default to null, 0 or false; reportId tells which
 * report the field belongs to. getSelected and isSelected read the same primitive flag.
 */
package kd.hr.hrptmc.common.model.calfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 计算字段：表达式、引用的字段与预置指标、计算顺序与汇总方式
 */
public class CalculateFieldBo {

    private LocaleString fieldName;

    private String fieldNumber;

    private String valueType;

    private String controlType;

    /**
     * expr, viewExpr and displayExpr are three separate strings; setting one leaves the other two
     * unchanged.
     */
    private String expr;

    private String viewExpr;

    private String displayExpr;

    private String title;

    private String type;

    private String calMethod;

    private String source;

    /**
     * index and order are primitive ints defaulting to 0, so an unset position cannot be told
     * apart from position 0.
     */
    private int index;

    private int order;

    /**
     * Primitive flag exposed twice: isSelected returns it as boolean and getSelected as a Boolean
     * that is never null.
     */
    private boolean selected;

    private boolean hideField;

    private String id;

    private String baseDataNum;

    private int dimCount;

    /**
     * Boxed Boolean with three states: null when never set, TRUE or FALSE; unboxing a null value
     * into a boolean throws NullPointerException.
     */
    private Boolean groupField;

    private String groupFieldId;

    private List<String> refEntityFields = new ArrayList<>();

    /**
     * Holds whole CalculateFieldBo objects, so a field can carry the calculated fields it depends
     * on, each with its own reference lists, forming a nested structure that a caller may need to
     * walk recursively.
     */
    private List<CalculateFieldBo> refCalculateFields = new ArrayList<>();

    /**
     * PreIndexBo keeps its id as a String, unlike the Long id of PresetIndexBo.
     */
    private List<PreIndexBo> refPreIndexes = new ArrayList<>();

    /**
     * A HashMap, so iteration order is unspecified and keys are unique; a later put with the same
     * key replaces the earlier value.
     */
    private Map<String, String> aggregationMap = new HashMap<>();

    private Long reportId;

    /**
     * Leaves every field at its default, with the four collections still created by their
     * initializers.
     */
    public CalculateFieldBo() {
    }

    /**
     * Sets only name and number; e.g. new CalculateFieldBo(name, "f1") still has empty reference
     * lists, index 0, selected false and a null reportId.
     */
    public CalculateFieldBo(LocaleString fieldName, String fieldNumber) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getViewExpr() {
        return viewExpr;
    }

    public void setViewExpr(String viewExpr) {
        this.viewExpr = viewExpr;
    }

    public String getDisplayExpr() {
        return displayExpr;
    }

    public void setDisplayExpr(String displayExpr) {
        this.displayExpr = displayExpr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCalMethod() {
        return calMethod;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHideField() {
        return hideField;
    }

    public void setHideField(boolean hideField) {
        this.hideField = hideField;
    }

    public List<String> getRefEntityFields() {
        return refEntityFields;
    }

    public void setRefEntityFields(List<String> refEntityFields) {
        this.refEntityFields = refEntityFields;
    }

    public List<CalculateFieldBo> getRefCalculateFields() {
        return refCalculateFields;
    }

    public void setRefCalculateFields(List<CalculateFieldBo> refCalculateFields) {
        this.refCalculateFields = refCalculateFields;
    }

    public List<PreIndexBo> getRefPreIndexes() {
        return refPreIndexes;
    }

    public void setRefPreIndexes(List<PreIndexBo> refPreIndexes) {
        this.refPreIndexes = refPreIndexes;
    }

    public Map<String, String> getAggregationMap() {
        return aggregationMap;
    }

    public void setAggregationMap(Map<String, String> aggregationMap) {
        this.aggregationMap = aggregationMap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public int getDimCount() {
        return dimCount;
    }

    public void setDimCount(int dimCount) {
        this.dimCount = dimCount;
    }

    public Boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(Boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public Boolean getSelected() {
        // Autoboxes the primitive selected, so the result is never null and always equals
        // isSelected().
        return selected;
    }

    /**
     * 所属报表（分析对象的计算字段为空）
     */
    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }
}
