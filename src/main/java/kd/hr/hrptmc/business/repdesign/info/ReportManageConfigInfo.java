/*
 * Holds one report scheme: id, analysis object, a list of analysis reports, a data filter string,
 * drilling map, filter list, a publish-query flag, virtual config and optional preloaded report
 * data. The current report is chosen from the list on each call, and the rows, columns and report
 * config getters read from that choice. These derived getters are marked not to be serialized by
 * fastjson, so only the stored fields are written.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import com.alibaba.fastjson.annotation.JSONField;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;

/**
 * 报表方案配置：分析对象、分析报表、过滤与钻取
 */
public class ReportManageConfigInfo {

    private Long id;

    private AnObjDetailInfo assignObj;

    /**
     * Starts empty so addWorkRpt can append at once; if setWorkRpt is given null, addWorkRpt has
     * no list to add to.
     */
    private List<WorkRptInfo> workRpt = new ArrayList<>();

    private String dataFilter;

    private Map<String, String> drillingDrl;

    /**
     * Starts empty, unlike drillingDrl, which stays null until set.
     */
    private List<FilterBo> filter = new ArrayList<>();

    private boolean publishQuery;

    private VirtualConfigInfo virtualConfigInfo;

    private ReportInfo reportDetail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AnObjDetailInfo getAssignObj() {
        return assignObj;
    }

    public void setAssignObj(AnObjDetailInfo assignObj) {
        this.assignObj = assignObj;
    }

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }

    public String getDataFilter() {
        return dataFilter;
    }

    public void setDataFilter(String dataFilter) {
        this.dataFilter = dataFilter;
    }

    public Map<String, String> getDrillingDrl() {
        return drillingDrl;
    }

    public void setDrillingDrl(Map<String, String> drillingDrl) {
        this.drillingDrl = drillingDrl;
    }

    public List<FilterBo> getFilter() {
        return filter;
    }

    public void setFilter(List<FilterBo> filter) {
        this.filter = filter;
    }

    public boolean isPublishQuery() {
        return publishQuery;
    }

    public void setPublishQuery(boolean publishQuery) {
        this.publishQuery = publishQuery;
    }

    public void addWorkRpt(WorkRptInfo workRptInfo) {
        workRpt.add(workRptInfo);
    }

    /**
     * 当前显示的分析报表，没有标记显示时取第一个
     */
    @JSONField(serialize = false)
    public WorkRptInfo getCurWorkRpt() {
        if (workRpt == null || workRpt.isEmpty()) {
            return null;
        }
        // Picks the first report whose getShow is true, else the first in the list; e.g. show
        // flags false, true, true select the second. List order decides which of several shown
        // reports wins.
        return workRpt.stream().filter(WorkRptInfo::getShow).findFirst().orElse(workRpt.get(0));
    }

    @JSONField(serialize = false)
    public ReportConfigInfo getReportConfig() {
        WorkRptInfo cur = getCurWorkRpt();
        // Null when the list is null or empty; the same guard is repeated in getRows and
        // getColumns.
        return cur == null ? null : cur.getReportConfig();
    }

    @JSONField(serialize = false)
    public List<RowFieldInfo> getRows() {
        WorkRptInfo cur = getCurWorkRpt();
        return cur == null ? null : cur.getRows();
    }

    @JSONField(serialize = false)
    public List<FieldInfo> getColumns() {
        WorkRptInfo cur = getCurWorkRpt();
        return cur == null ? null : cur.getColumns();
    }

    public VirtualConfigInfo getVirtualConfigInfo() {
        return virtualConfigInfo;
    }

    public void setVirtualConfigInfo(VirtualConfigInfo virtualConfigInfo) {
        this.virtualConfigInfo = virtualConfigInfo;
    }

    /**
     * 报表查询页面打开即查询时随配置一起给出的报表数据
     */
    public ReportInfo getReportDetail() {
        return reportDetail;
    }

    public void setReportDetail(ReportInfo reportDetail) {
        this.reportDetail = reportDetail;
    }
}
