/*
 * Carries the full definition of one report filter item: which query field it filters and how it
 * is labelled, its kind as the string FilterType resolves, settings for base data, dates, numbers,
 * booleans, organisations and group fields, and the default values and selectable ranges. It is a
 * mutable bean whose boolean properties use get-prefixed getters, and its lists start null rather
 * than empty. _getHisBaseData is the only derived value, read from filterType and complexType.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;

/**
 * 报表过滤条件
 */
public class FilterBo {

    /**
     * fieldName is the field's localized name and filterAlias a separate localized label for the
     * filter; setting one leaves the other unchanged.
     */
    private LocaleString fieldName;

    private LocaleString filterAlias;

    /**
     * Primitive int, so it reads 0 until set.
     */
    private int index;

    /**
     * fieldAlias, fieldPath and fieldNumber identify the filtered field in three forms; each
     * setter stores its value as given without deriving the others.
     */
    private String fieldAlias;

    private String fieldPath;

    private String fieldNumber;

    /**
     * Holds the lowercase value of a FilterType constant; getFilterTypeByValue matches it exactly
     * and case-sensitively, so an unknown string resolves to null.
     */
    private String filterType;

    /**
     * A string rather than a boolean, so null or more than two settings can be stored.
     */
    private String containSub;

    /**
     * Primitive booleans in this class default to false, so baseDataMul, mustInput, groupDate,
     * enable and the other flags are all false on a new FilterBo.
     */
    private boolean baseDataMul;

    /**
     * Its suffix affects the resolved type: filterType "basedata" with baseDataNum "abcquery"
     * resolves to EMPLOYEE, while "abc" stays BASE_DATA.
     */
    private String baseDataNum;

    private String entityNumber;

    private boolean mustInput;

    /**
     * dateType, dateScope and quickScope are free strings; nothing in this class checks them or
     * ties them to the date default fields below.
     */
    private String dateType;

    private String dateScope;

    private String quickScope;

    private boolean groupDate;

    /**
     * Null until set, and set independently of groupDate, so callers should not assume an empty
     * list when groupDate is false.
     */
    private List<GroupDateBo> mulGroupDate;

    /**
     * The setter stores the reference passed in, so later changes to that TimeZoneInfo object are
     * seen here too.
     */
    private TimeZoneInfo timeZoneInfo;

    /**
     * Primitive boolean here, whereas CalculateFieldBo keeps groupField as a nullable Boolean.
     */
    private boolean groupField;

    private String groupFieldId;

    /**
     * Two independent localized texts, one for each boolean outcome; booleanDefaultValue is held
     * separately as "1" or "0".
     */
    private LocaleString booleanTrueValue;

    private LocaleString booleanFalseValue;

    private String textFilterRange;

    private String fieldId;

    /**
     * Read by _getHisBaseData alongside filterType, so a filter can count as historical base data
     * even when filterType holds another value.
     */
    private String complexType;

    private String controlType;

    private String valueType;

    /**
     * False by default, so a FilterBo built with the no-arg constructor stays disabled until
     * setEnable(true) is called.
     */
    private boolean enable;

    /**
     * customBo and customQFilter are independent flags; either can be true without the other.
     */
    private boolean customBo;

    private boolean customQFilter;

    private String entityInhRelation;

    private boolean hisDateQuery;

    /**
     * A separate flag from level; setting level does not turn it on.
     */
    private boolean orgLevel;

    /**
     * Kept as text apart from the date strings; no parsing happens in this class.
     */
    private String timeStr;

    /**
     * An independent field with the same name as in QueryFieldBo; changing one object's flag does
     * not change the other's.
     */
    private boolean virtualEntityField;

    private String bdDefaultValue;

    /**
     * textFilterRange, bdFilterRange and selectedAll are stored independently, and none of them is
     * derived from another.
     */
    private String bdFilterRange;

    private String textDefaultValue;

    private String booleanDefaultValue;

    private String searchMode;

    /**
     * Pairs with a numeric default in textDefaultValue; a between range keeps both ends there as
     * "from,to".
     */
    private String opt;

    private String filterStartDateStr;

    private String filterEndDateStr;

    private String dateFilterType;

    private String dateFilterText;

    private boolean selectedAll;

    /**
     * Boxed Integer so that null, meaning no limit, stays distinct from 0.
     */
    private Integer level;

    /**
     * Null until set, as is items; getters return the stored list, not a copy.
     */
    private List<EsF7QueryResult> esF7QueryResultList;

    private List<ComboItem> items;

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

    /**
     * 基础资料默认值：id，多选时逗号分隔
     */
    public String getBdDefaultValue() {
        // Example: one selected id gives "1001", two give "1001,1002", and splitting on the comma
        // recovers the ids.
        return bdDefaultValue;
    }

    public void setBdDefaultValue(String bdDefaultValue) {
        this.bdDefaultValue = bdDefaultValue;
    }

    /**
     * 基础资料可筛选范围：id，逗号分隔
     */
    public String getBdFilterRange() {
        // Same comma-separated id form as bdDefaultValue; selectedAll is a separate flag and is
        // not derived from whether this string is empty.
        return bdFilterRange;
    }

    public void setBdFilterRange(String bdFilterRange) {
        this.bdFilterRange = bdFilterRange;
    }

    /**
     * 文本、枚举默认值（枚举多选时逗号分隔）；数值默认值，介于时为"起,止"
     */
    public String getTextDefaultValue() {
        // Examples: a text default "abc", enum values "a,b", a numeric default "5" compared with
        // opt, or "10,20" for a between range from 10 to 20.
        return textDefaultValue;
    }

    public void setTextDefaultValue(String textDefaultValue) {
        this.textDefaultValue = textDefaultValue;
    }

    /**
     * 布尔默认值："1" 是、"0" 否
     */
    public String getBooleanDefaultValue() {
        // Stored as a string, so besides "1" and "0" a third value, null, is possible when never
        // set.
        return booleanDefaultValue;
    }

    public void setBooleanDefaultValue(String booleanDefaultValue) {
        this.booleanDefaultValue = booleanDefaultValue;
    }

    /**
     * 节点查询模式
     */
    public String getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * 数值默认值的比较符
     */
    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    /**
     * 日期默认值：单日，或区间的起始日
     */
    public String getFilterStartDateStr() {
        // For a single day only this field is filled; a range also fills filterEndDateStr.
        return filterStartDateStr;
    }

    public void setFilterStartDateStr(String filterStartDateStr) {
        this.filterStartDateStr = filterStartDateStr;
    }

    /**
     * 日期区间默认值的截止日
     */
    public String getFilterEndDateStr() {
        return filterEndDateStr;
    }

    public void setFilterEndDateStr(String filterEndDateStr) {
        this.filterEndDateStr = filterEndDateStr;
    }

    /**
     * 日期区间默认值的类型：year、month、quarter 或 timescope 开头的区间
     */
    public String getDateFilterType() {
        return dateFilterType;
    }

    public void setDateFilterType(String dateFilterType) {
        this.dateFilterType = dateFilterType;
    }

    /**
     * 年、月、季度类型的日期默认值文本
     */
    public String getDateFilterText() {
        return dateFilterText;
    }

    public void setDateFilterText(String dateFilterText) {
        this.dateFilterText = dateFilterText;
    }

    /**
     * 可筛选范围是否全选
     */
    public boolean getSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    /**
     * 自定义过滤项的下拉选项
     */
    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }

    /**
     * 行政组织过滤项包含下级时的下级层数，没有时不限
     */
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * 基础资料枚举过滤项的可选值
     */
    public List<EsF7QueryResult> getEsF7QueryResultList() {
        return esF7QueryResultList;
    }

    public void setEsF7QueryResultList(List<EsF7QueryResult> esF7QueryResultList) {
        this.esF7QueryResultList = esF7QueryResultList;
    }

    /**
     * 是否历史基础资料过滤项（派生值）
     */
    public boolean _getHisBaseData() {
        // The constant sits on the left of each equals call, so a null filterType or complexType
        // gives false instead of throwing. Example: filterType "basedata" with complexType
        // "hisbasedata" returns true, even though FilterType.getFilterTypeByValue(this) resolves
        // BASE_DATA for it.
        return "hisbasedata".equals(filterType) || "hisbasedata".equals(complexType);
    }
}
