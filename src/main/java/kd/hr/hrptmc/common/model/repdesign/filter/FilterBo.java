package kd.hr.hrptmc.common.model.repdesign.filter;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 报表过滤条件
 */
public class FilterBo {

    private LocaleString fieldName;

    private LocaleString filterAlias;

    private int index;

    private String fieldAlias;

    private String fieldPath;

    private String fieldNumber;

    private String filterType;

    private String containSub;

    private boolean baseDataMul;

    private String baseDataNum;

    private String entityNumber;

    private boolean mustInput;

    private String dateType;

    private String dateScope;

    private String quickScope;

    private boolean groupDate;

    private List<GroupDateBo> mulGroupDate;

    private TimeZoneInfo timeZoneInfo;

    private boolean groupField;

    private String groupFieldId;

    private LocaleString booleanTrueValue;

    private LocaleString booleanFalseValue;

    private String textFilterRange;

    private String fieldId;

    private String complexType;

    private String controlType;

    private String valueType;

    private boolean enable;

    private boolean customBo;

    private boolean customQFilter;

    private String entityInhRelation;

    private boolean hisDateQuery;

    private boolean orgLevel;

    private String timeStr;

    private boolean virtualEntityField;

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public LocaleString getFilterAlias() {
        return filterAlias;
    }

    public void setFilterAlias(LocaleString filterAlias) {
        this.filterAlias = filterAlias;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getContainSub() {
        return containSub;
    }

    public void setContainSub(String containSub) {
        this.containSub = containSub;
    }

    public boolean getBaseDataMul() {
        return baseDataMul;
    }

    public void setBaseDataMul(boolean baseDataMul) {
        this.baseDataMul = baseDataMul;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateScope() {
        return dateScope;
    }

    public void setDateScope(String dateScope) {
        this.dateScope = dateScope;
    }

    public String getQuickScope() {
        return quickScope;
    }

    public void setQuickScope(String quickScope) {
        this.quickScope = quickScope;
    }

    public boolean getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(boolean groupDate) {
        this.groupDate = groupDate;
    }

    public List<GroupDateBo> getMulGroupDate() {
        return mulGroupDate;
    }

    public void setMulGroupDate(List<GroupDateBo> mulGroupDate) {
        this.mulGroupDate = mulGroupDate;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public LocaleString getBooleanTrueValue() {
        return booleanTrueValue;
    }

    public void setBooleanTrueValue(LocaleString booleanTrueValue) {
        this.booleanTrueValue = booleanTrueValue;
    }

    public LocaleString getBooleanFalseValue() {
        return booleanFalseValue;
    }

    public void setBooleanFalseValue(LocaleString booleanFalseValue) {
        this.booleanFalseValue = booleanFalseValue;
    }

    public String getTextFilterRange() {
        return textFilterRange;
    }

    public void setTextFilterRange(String textFilterRange) {
        this.textFilterRange = textFilterRange;
    }

    /**
     * 分析对象查询字段的id
     */
    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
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

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * 是否启用
     */
    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 是否自定义的过滤项（不来自字段）
     */
    public boolean getCustomBo() {
        return customBo;
    }

    public void setCustomBo(boolean customBo) {
        this.customBo = customBo;
    }

    /**
     * 是否自行构建过滤条件
     */
    public boolean getCustomQFilter() {
        return customQFilter;
    }

    public void setCustomQFilter(boolean customQFilter) {
        this.customQFilter = customQFilter;
    }

    /**
     * 实体的继承关系
     */
    public String getEntityInhRelation() {
        return entityInhRelation;
    }

    public void setEntityInhRelation(String entityInhRelation) {
        this.entityInhRelation = entityInhRelation;
    }

    /**
     * 是否按历史日期查询
     */
    public boolean getHisDateQuery() {
        return hisDateQuery;
    }

    public void setHisDateQuery(boolean hisDateQuery) {
        this.hisDateQuery = hisDateQuery;
    }

    /**
     * 是否按组织层级过滤
     */
    public boolean getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(boolean orgLevel) {
        this.orgLevel = orgLevel;
    }

    /**
     * 时间（时分秒）
     */
    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    /**
     * 是否虚拟实体的字段
     */
    public boolean getVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }
}
