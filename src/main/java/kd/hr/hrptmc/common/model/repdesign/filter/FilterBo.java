package kd.hr.hrptmc.common.model.repdesign.filter;

import kd.bos.dataentity.entity.LocaleString;
import java.util.List;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 报表过滤条件
 */
public class FilterBo {

    private String fieldName;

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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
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
}
