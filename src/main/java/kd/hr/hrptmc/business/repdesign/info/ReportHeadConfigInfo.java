/*
 * Holds a header layout as plain properties: row fields, column fields, header merge, row-column
 * transposition and a layout type, all null until set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * 表头布局：行、列、表头合并、行列转置与布局类型
 */
public class ReportHeadConfigInfo {

    /**
     * No list defaults here, unlike ReportHeadRowAndColCfgInfo, so getRows and getColumns can
     * return null.
     */
    private List<RowFieldInfo> rows;

    private List<FieldInfo> columns;

    /**
     * Same kinds of values as on ReportConfigInfo; nothing in either class copies one to the
     * other.
     */
    private MergeInfo headerMerge;

    private MergeInfo rowColTransposition;

    private String type;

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

    public MergeInfo getHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(MergeInfo headerMerge) {
        this.headerMerge = headerMerge;
    }

    public MergeInfo getRowColTransposition() {
        return rowColTransposition;
    }

    public void setRowColTransposition(MergeInfo rowColTransposition) {
        this.rowColTransposition = rowColTransposition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
