/*
 * Collects the details of one analysis object in a mutable bean: the object itself, its type, a
 * virtual-entity flag, and lists of query fields, calculated fields, group fields, dimensions and
 * indexes. Every list starts empty, so callers can append through addDimension and addIndex
 * without creating one first. A setter replaces a list with whatever is passed, including null.
 * _getAllCalFields merges the two calculated-field lists into a fresh list.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象详情：字段、计算字段、维度与指标
 */
public class AnObjDetailInfo {

    private AnObjInfo anObj;

    private String anObjType;

    private boolean virtualEntity;

    /**
     * Starts as an empty ArrayList, and setQueryFields may replace it with any list, including
     * null.
     */
    private List<QueryFieldBo> queryFields = new ArrayList<>();

    private List<CalculateFieldBo> anObjCalFields = new ArrayList<>();

    private List<CalculateFieldBo> reportCalFields = new ArrayList<>();

    private List<AnObjGroupField> anObjGroupFields = new ArrayList<>();

    private List<DimensionFieldInfo> dimensionList = new ArrayList<>();

    private List<IndexFieldInfo> indexList = new ArrayList<>();

    public AnObjInfo getAnObj() {
        return anObj;
    }

    public void setAnObj(AnObjInfo anObj) {
        this.anObj = anObj;
    }

    public String getAnObjType() {
        return anObjType;
    }

    public void setAnObjType(String anObjType) {
        this.anObjType = anObjType;
    }

    public boolean getVirtualEntity() {
        return virtualEntity;
    }

    public void setVirtualEntity(boolean virtualEntity) {
        this.virtualEntity = virtualEntity;
    }

    public List<QueryFieldBo> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryFieldBo> queryFields) {
        this.queryFields = queryFields;
    }

    public List<CalculateFieldBo> getAnObjCalFields() {
        return anObjCalFields;
    }

    public void setAnObjCalFields(List<CalculateFieldBo> anObjCalFields) {
        this.anObjCalFields = anObjCalFields;
    }

    public List<CalculateFieldBo> getReportCalFields() {
        return reportCalFields;
    }

    public void setReportCalFields(List<CalculateFieldBo> reportCalFields) {
        this.reportCalFields = reportCalFields;
    }

    public List<AnObjGroupField> getAnObjGroupFields() {
        return anObjGroupFields;
    }

    public void setAnObjGroupFields(List<AnObjGroupField> anObjGroupFields) {
        this.anObjGroupFields = anObjGroupFields;
    }

    public List<DimensionFieldInfo> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<DimensionFieldInfo> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<IndexFieldInfo> indexList) {
        this.indexList = indexList;
    }

    /**
     * 分析对象计算字段与报表计算字段
     */
    public List<CalculateFieldBo> _getAllCalFields() {
        // Builds a new list on each call, so changing the result leaves both source lists
        // unchanged. A null list is skipped, and object calculated fields come before report
        // calculated fields. Example: two object fields and one report field give a list of three
        // in that order, and both lists null give an empty list.
        List<CalculateFieldBo> all = new ArrayList<>();
        if (anObjCalFields != null) {
            all.addAll(anObjCalFields);
        }
        if (reportCalFields != null) {
            all.addAll(reportCalFields);
        }
        return all;
    }

    /**
     * Appends to the current indexList. This needs a non-null, modifiable list, which holds unless
     * setIndexList has replaced the initial one.
     */
    public void addIndex(IndexFieldInfo indexFieldInfo) {
        indexList.add(indexFieldInfo);
    }

    /**
     * Appends to the current dimensionList and has the same precondition as addIndex.
     */
    public void addDimension(DimensionFieldInfo dimensionFieldInfo) {
        dimensionList.add(dimensionFieldInfo);
    }
}
