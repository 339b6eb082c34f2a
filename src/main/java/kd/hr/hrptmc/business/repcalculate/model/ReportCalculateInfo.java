/*
 * Carries everything one report calculation needs as mutable state, filled through setters and
 * read back through getters. List fields start as empty lists, and their getters return the live
 * lists, so adding to a returned list changes this object; only setPresetIndexQFiltersByCopy
 * stores a copy. Object fields without an initializer, including both Boolean flags and both maps,
 * start as null and need a check before use.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 报表计算入参：分析对象、行字段与列字段（依赖字段在前）、过滤条件（qFilterList 为 where 条件，
 * joinQFilterList 为从实体的关联条件）、报表类型（"1" 明细，其余汇总）、行政组织汇总与合计配置
 */
public class ReportCalculateInfo {

    /**
     * Created once per instance with this class as its label, so each calculation has its own
     * timing record; it is final and has no setter.
     */
    private final CostTimeHelper costTimeHelper = CostTimeHelper.create(ReportCalculateInfo.class);

    private Long reportId;

    private String pageId;

    /**
     * Boxed, so null means not set; unboxing it while it is null throws NullPointerException.
     */
    private Boolean algoX;

    /**
     * A primitive, so it is 0 until set rather than null.
     */
    private long anObjRelId;

    /**
     * null counts as a summary report, since only "1" means detail.
     */
    private String reportType;

    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    /**
     * Nothing here sorts this list, so whoever fills it must keep dependent fields first.
     */
    private List<ReportField> rowFieldList = new ArrayList<>();

    private List<ReportField> columnFieldList = new ArrayList<>();

    private RowSummaryInfo rowSummaryInfo;

    private ColumnSummaryInfo columnSummaryInfo;

    private List<TransposeConfigInfo> transposeConfigInfoList = new ArrayList<>();

    /**
     * A setter given null leaves the getter returning null, which the empty default otherwise
     * prevents.
     */
    private List<QFilter> qFilterList = new ArrayList<>();

    private List<QFilter> joinQFilterList = new ArrayList<>();

    /**
     * Either setter may fill this: the plain setter shares the caller's list, while the ByCopy
     * setter keeps its own.
     */
    private List<QFilter> presetIndexQFilters = new ArrayList<>();

    private List<QFilter> originFilters = new ArrayList<>();

    private boolean algoXDetailOptimize;

    private boolean transferField;

    private AnalyseObjectPivotService anObjPivotService;

    /**
     * Boxed like algoX, so it is null until set.
     */
    private Boolean anObjPivot;

    private boolean routeByBigData;

    private boolean exportOp;

    private String chartType;

    /**
     * Null until set, unlike the list fields.
     */
    private Map<Integer, Object[]> objSortValueMap;

    private Map<Integer, Map<String, Object>> afterKeyMap;

    /**
     * Zero until set.
     */
    private int esLimit;

    private boolean recordCalRecord;

    private boolean concurrencyLimit;

    public List<TransposeConfigInfo> getTransposeConfigInfoList() {
        return transposeConfigInfoList;
    }

    public void setTransposeConfigInfoList(List<TransposeConfigInfo> transposeConfigInfoList) {
        this.transposeConfigInfoList = transposeConfigInfoList;
    }

    public CostTimeHelper getCostTimeHelper() {
        return costTimeHelper;
    }

    /**
     * 预置指标过滤条件取给定列表的副本，之后对原列表的增删不影响它
     */
    public void setPresetIndexQFiltersByCopy(List<QFilter> qFilters) {
        // A null argument gives an empty list. Later changes to the caller's list are not seen
        // here, though the QFilter objects are the same instances.
        this.presetIndexQFilters = qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters);
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Boolean getAlgoX() {
        return algoX;
    }

    public void setAlgoX(Boolean algoX) {
        this.algoX = algoX;
    }

    public long getAnObjRelId() {
        return anObjRelId;
    }

    public void setAnObjRelId(long anObjRelId) {
        this.anObjRelId = anObjRelId;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public List<ReportField> getRowFieldList() {
        return rowFieldList;
    }

    public void setRowFieldList(List<ReportField> rowFieldList) {
        this.rowFieldList = rowFieldList;
    }

    public List<ReportField> getColumnFieldList() {
        return columnFieldList;
    }

    public void setColumnFieldList(List<ReportField> columnFieldList) {
        this.columnFieldList = columnFieldList;
    }

    public RowSummaryInfo getRowSummaryInfo() {
        return rowSummaryInfo;
    }

    public void setRowSummaryInfo(RowSummaryInfo rowSummaryInfo) {
        this.rowSummaryInfo = rowSummaryInfo;
    }

    public ColumnSummaryInfo getColumnSummaryInfo() {
        return columnSummaryInfo;
    }

    public void setColumnSummaryInfo(ColumnSummaryInfo columnSummaryInfo) {
        this.columnSummaryInfo = columnSummaryInfo;
    }

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    public List<QFilter> getJoinQFilterList() {
        return joinQFilterList;
    }

    public void setJoinQFilterList(List<QFilter> joinQFilterList) {
        this.joinQFilterList = joinQFilterList;
    }

    public List<QFilter> getPresetIndexQFilters() {
        return presetIndexQFilters;
    }

    /**
     * Stores the caller's list itself, so later changes on either side are shared.
     */
    public void setPresetIndexQFilters(List<QFilter> presetIndexQFilters) {
        this.presetIndexQFilters = presetIndexQFilters;
    }

    public List<QFilter> getOriginFilters() {
        return originFilters;
    }

    public void setOriginFilters(List<QFilter> originFilters) {
        this.originFilters = originFilters;
    }

    public boolean getAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public boolean getTransferField() {
        return transferField;
    }

    public void setTransferField(boolean transferField) {
        this.transferField = transferField;
    }

    public AnalyseObjectPivotService getAnObjPivotService() {
        return anObjPivotService;
    }

    public void setAnObjPivotService(AnalyseObjectPivotService anObjPivotService) {
        this.anObjPivotService = anObjPivotService;
    }

    public Boolean getAnObjPivot() {
        return anObjPivot;
    }

    public void setAnObjPivot(Boolean anObjPivot) {
        this.anObjPivot = anObjPivot;
    }

    public boolean getRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public boolean getExportOp() {
        return exportOp;
    }

    public void setExportOp(boolean exportOp) {
        this.exportOp = exportOp;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }

    public Map<Integer, Map<String, Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }

    public int getEsLimit() {
        return esLimit;
    }

    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    public boolean getRecordCalRecord() {
        return recordCalRecord;
    }

    public void setRecordCalRecord(boolean recordCalRecord) {
        this.recordCalRecord = recordCalRecord;
    }

    public boolean getConcurrencyLimit() {
        return concurrencyLimit;
    }

    public void setConcurrencyLimit(boolean concurrencyLimit) {
        this.concurrencyLimit = concurrencyLimit;
    }
}
