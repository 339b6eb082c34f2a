/*
 * Stand-in for the HR base platform's workbench model: the configuration of a report sheet as the
 * workbench gets it.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchConfigInfo {

    private Map<String, String> drillingDrl;

    private List<WorkBenchFieldInfo> fields = new ArrayList<>();

    private List<WorkBenchFilterInfo> filter = new ArrayList<>();

    private LocaleString name;

    private LocaleString description;

    private String reportType;

    private List<WorkBenchDimFieldInfo> dimensionList = new ArrayList<>();

    private List<WorkBenchIdxFieldInfo> indexList = new ArrayList<>();

    public Map<String, String> getDrillingDrl() {
        return drillingDrl;
    }

    public void setDrillingDrl(Map<String, String> drillingDrl) {
        this.drillingDrl = drillingDrl;
    }

    public List<WorkBenchFieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<WorkBenchFieldInfo> fields) {
        this.fields = fields;
    }

    public List<WorkBenchFilterInfo> getFilter() {
        return filter;
    }

    public void setFilter(List<WorkBenchFilterInfo> filter) {
        this.filter = filter;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public List<WorkBenchDimFieldInfo> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<WorkBenchDimFieldInfo> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<WorkBenchIdxFieldInfo> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<WorkBenchIdxFieldInfo> indexList) {
        this.indexList = indexList;
    }

    public void addField(WorkBenchFieldInfo field) {
        fields.add(field);
    }
}
