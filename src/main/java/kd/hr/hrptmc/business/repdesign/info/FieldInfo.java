/*
 * Describes one report field as a mutable bean with several dozen properties: identity and display
 * names, sort and format settings, type and source details, layout flags and nested settings. It
 * nests FieldSortInfo, DataFormatInfo, CustomSortInfo, TopNInfo, style maps and a list of child
 * FieldInfo objects, so fields can form a tree. The underscore-prefixed methods work out base-data
 * facts from number, baseDataNum and the baseData flag instead of storing them. Here
 * calculateField is a String, unlike the boolean of the same name in AnObjFieldInfo.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;
import java.util.List;

/**
 * 报表字段
 */
public class FieldInfo {

    private String numberAlias;

    private LocaleString name;

    private LocaleString displayName;

    /**
     * A plain sort string, held apart from the structured fieldSortInfo and customSort settings.
     */
    private String sort;

    private FieldSortInfo fieldSortInfo;

    private DataFormatInfo dataFormat;

    private String fieldId;

    private String number;

    private String fieldPath;

    private String baseDataNum;

    private String valueType;

    private String complexType;

    private String controlType;

    private String entityNumber;

    private String paramType;

    private String type;

    private String fieldSrc;

    private String rowFieldId;

    private String algorithm;

    private String align;

    private String summaryChar;

    /**
     * A separate field from DataFormatInfo.displayMode, so the two can hold different values.
     */
    private String displayMode;

    private String orgVersionDate;

    private String groupFieldId;

    private String idxType;

    /**
     * The explicit flag. _isBaseData also treats a non-empty baseDataNum as base data, so this can
     * be false while _isBaseData returns true.
     */
    private boolean baseData;

    private boolean groupField;

    private boolean orgDrilling;

    private boolean showEmptyCol;

    private boolean showDisable;

    private boolean vp;

    private CustomSortInfo customSort;

    /**
     * Child fields of the same type. This field has no initializer, so it is null until set, as is
     * styleMaps.
     */
    private List<FieldInfo> fields;

    private List<ReportStyleMapInfo> styleMaps;

    /**
     * A String, so it is null when unset and callers compare its text instead of testing a flag.
     */
    private String calculateField;

    private boolean mergeRef;

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public FieldSortInfo getFieldSortInfo() {
        return fieldSortInfo;
    }

    public void setFieldSortInfo(FieldSortInfo fieldSortInfo) {
        this.fieldSortInfo = fieldSortInfo;
    }

    public DataFormatInfo getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormatInfo dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }

    public String getRowFieldId() {
        return rowFieldId;
    }

    public void setRowFieldId(String rowFieldId) {
        this.rowFieldId = rowFieldId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getSummaryChar() {
        return summaryChar;
    }

    public void setSummaryChar(String summaryChar) {
        this.summaryChar = summaryChar;
    }

    public String getOrgVersionDate() {
        return orgVersionDate;
    }

    public void setOrgVersionDate(String orgVersionDate) {
        this.orgVersionDate = orgVersionDate;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public String getIdxType() {
        return idxType;
    }

    public void setIdxType(String idxType) {
        this.idxType = idxType;
    }

    public boolean getBaseData() {
        return baseData;
    }

    public void setBaseData(boolean baseData) {
        this.baseData = baseData;
    }

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public boolean getOrgDrilling() {
        return orgDrilling;
    }

    public void setOrgDrilling(boolean orgDrilling) {
        this.orgDrilling = orgDrilling;
    }

    public boolean getShowEmptyCol() {
        return showEmptyCol;
    }

    public void setShowEmptyCol(boolean showEmptyCol) {
        this.showEmptyCol = showEmptyCol;
    }

    public boolean getShowDisable() {
        return showDisable;
    }

    public void setShowDisable(boolean showDisable) {
        this.showDisable = showDisable;
    }

    public boolean getVp() {
        return vp;
    }

    public void setVp(boolean vp) {
        this.vp = vp;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public List<ReportStyleMapInfo> getStyleMaps() {
        return styleMaps;
    }

    public void setStyleMaps(List<ReportStyleMapInfo> styleMaps) {
        this.styleMaps = styleMaps;
    }

    /**
     * Declared among the methods but an ordinary field. It reads false until set, and topN reads
     * null.
     */
    private boolean hCol;

    private TopNInfo topN;

    /**
     * 图表取前N项（每个报表只有一个字段配置）
     */
    public TopNInfo getTopN() {
        return topN;
    }

    public void setTopN(TopNInfo topN) {
        this.topN = topN;
    }

    /**
     * 是否隐藏列
     */
    public boolean ishCol() {
        // By java.beans naming, ishCol and sethCol give the property name hCol, so renaming these
        // accessors changes that name.
        return hCol;
    }

    public void sethCol(boolean hCol) {
        this.hCol = hCol;
    }

    /**
     * 基础资料编码
     */
    public String _getBaseDataNumber() {
        // Returns the raw baseDataNum, which can be null or empty even when _isBaseData is true
        // because of the baseData flag.
        return baseDataNum;
    }

    /**
     * 是否基础资料字段
     */
    public boolean _isBaseData() {
        // True when the flag is set or baseDataNum is non-null and non-empty. Example: baseData
        // false with baseDataNum "x" gives true, and baseData false with baseDataNum null gives
        // false.
        return baseData || (baseDataNum != null && !baseDataNum.isEmpty());
    }

    /**
     * 是否基础资料的id字段，如 org.id
     */
    public boolean _isBaseDataId() {
        // Checks only the suffix of number. "org.id" gives true, while "org.name", a bare "id"
        // with no dot, and a null number all give false.
        return number != null && number.endsWith(".id");
    }

    /**
     * 查询结果中存放基础资料id的列，如 org.name 对应 org.id
     */
    public String _getBaseDataId() {
        // Finds the last dot. A null number or a number with no dot gives -1.
        int dot = number == null ? -1 : number.lastIndexOf('.');
        // Keeps the text up to and including the last dot and appends id. Example: "org.name" has
        // its last dot at index 3, so substring(0, 4) is "org." and the result is "org.id";
        // "a.b.name" gives "a.b.id" and "org.id" maps to itself. No dot, or a dot only at index 0
        // as in ".name", returns null.
        return dot > 0 ? number.substring(0, dot + 1) + "id" : null;
    }

    /**
     * 是否计算字段生成（"true"）
     */
    public String getCalculateField() {
        return calculateField;
    }

    public void setCalculateField(String calculateField) {
        this.calculateField = calculateField;
    }

    /**
     * 是否被合并表头引用
     */
    public boolean getMergeRef() {
        return mergeRef;
    }

    public void setMergeRef(boolean mergeRef) {
        this.mergeRef = mergeRef;
    }
}
