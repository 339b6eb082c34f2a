/*
 * A header cell used while merging export headers: a fixed text value plus a mutable flag marking
 * that the cell has already been taken into a merge.
 */
package kd.hr.hrptmc.formplugin.web.export;

/**
 * 表头合并时的单元格：占位值与是否已合并
 */
public class HRMergeExcelCell {

    private final String value;

    private boolean merged;

    public HRMergeExcelCell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
