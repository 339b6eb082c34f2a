/*
 * Holds the state of one analysis worksheet: identifiers, a show flag, its ReportConfigInfo, row
 * and column fields, dimension mappings and column widths keyed by string. The config and the
 * lists start non-null, but columnSize starts null. clear resets only the row and column lists and
 * leaves reportConfig, dimMaps and columnSize untouched.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * 分析报表（工作表）：配置、行列字段、维度映射与列宽
 */
public class WorkRptInfo {

    private String workRptId;

    private String key;

    private boolean show;

    /**
     * Starts with a default config, so getReportConfig returns non-null for a new worksheet unless
     * a setter replaces it.
     */
    private ReportConfigInfo reportConfig = new ReportConfigInfo();

    private List<RowFieldInfo> rows = new ArrayList<>();

    private List<FieldInfo> columns = new ArrayList<>();

    private List<DimMapBo> dimMaps = new ArrayList<>();

    /**
     * Unlike the lists, this has no default and stays null until set, so readers must handle a
     * missing width map.
     */
    private Map<String, Integer> columnSize;

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }

    public List<DimMapBo> getDimMaps() {
        return dimMaps;
    }

    public void setDimMaps(List<DimMapBo> dimMaps) {
        this.dimMaps = dimMaps;
    }

    public Map<String, Integer> getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(Map<String, Integer> columnSize) {
        this.columnSize = columnSize;
    }

    /**
     * 清空行列（切换图表类型时，报表配置已先换成新类型的配置）
     */
    public void clear() {
        // New lists are assigned instead of clearing the old ones, so a list a caller obtained
        // earlier through getRows or getColumns keeps its old contents.
        rows = new ArrayList<>();
        columns = new ArrayList<>();
    }
}
