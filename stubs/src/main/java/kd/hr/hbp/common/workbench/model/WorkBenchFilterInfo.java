/*
 * Stand-in for the HR base platform's workbench model: a filter of a workbench report.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchFilterInfo {

    private int index;

    private String filterKey;

    private String filterFullKey;

    private LocaleString filterName;

    private LocaleString filterShowName;

    private String filterType;

    private String filterFieldType;

    private String filterBDField;

    private boolean filterMustSelect;

    private String dateType;

    private String dateScope;

    private String quickScope;

    private String containSub;

    private boolean baseDataMul;

    private boolean groupField;

    private String groupFieldId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getFilterFullKey() {
        return filterFullKey;
    }

    public void setFilterFullKey(String filterFullKey) {
        this.filterFullKey = filterFullKey;
    }

    public LocaleString getFilterName() {
        return filterName;
    }

    public void setFilterName(LocaleString filterName) {
        this.filterName = filterName;
    }

    public LocaleString getFilterShowName() {
        return filterShowName;
    }

    public void setFilterShowName(LocaleString filterShowName) {
        this.filterShowName = filterShowName;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getFilterFieldType() {
        return filterFieldType;
    }

    public void setFilterFieldType(String filterFieldType) {
        this.filterFieldType = filterFieldType;
    }

    public String getFilterBDField() {
        return filterBDField;
    }

    public void setFilterBDField(String filterBDField) {
        this.filterBDField = filterBDField;
    }

    public boolean getFilterMustSelect() {
        return filterMustSelect;
    }

    public void setFilterMustSelect(boolean filterMustSelect) {
        this.filterMustSelect = filterMustSelect;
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
}
