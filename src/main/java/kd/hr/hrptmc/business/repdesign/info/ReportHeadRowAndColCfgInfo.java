/*
 * Holds row fields and column fields for a report head; both lists start empty with the no-arg
 * constructor.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表表头的行与列配置
 */
public class ReportHeadRowAndColCfgInfo {

    private List<RowFieldInfo> rows = new ArrayList<>();

    private List<FieldInfo> columns = new ArrayList<>();

    public ReportHeadRowAndColCfgInfo() {
    }

    /**
     * Stores the given lists as they are, so passing null replaces the empty default with null.
     */
    public ReportHeadRowAndColCfgInfo(List<RowFieldInfo> rows, List<FieldInfo> columns) {
        this.rows = rows;
        this.columns = columns;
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
}
