/*
 * Holds one vertical run of equal cells in a single column: a start and end row, the column index
 * and a flag for the sequence column. Only the row bounds have setters, so a run's rows can change
 * while its column and flag stay fixed.
 */
package kd.hr.hrptmc.formplugin.web.export;

/**
 * 一列中待合并的相同单元格：起止行与列序号
 */
public class ColumnCellMergeIndex {

    private int startMergeRowIndex;

    private int endMergeRowIndex;

    private final int mergeColumnIndex;

    private final boolean seqColumn;

    public ColumnCellMergeIndex(int startMergeRowIndex, int endMergeRowIndex, int mergeColumnIndex, boolean seqColumn) {
        this.startMergeRowIndex = startMergeRowIndex;
        this.endMergeRowIndex = endMergeRowIndex;
        this.mergeColumnIndex = mergeColumnIndex;
        this.seqColumn = seqColumn;
    }

    public int getStartMergeRowIndex() {
        return startMergeRowIndex;
    }

    public void setStartMergeRowIndex(int startMergeRowIndex) {
        this.startMergeRowIndex = startMergeRowIndex;
    }

    public int getEndMergeRowIndex() {
        return endMergeRowIndex;
    }

    public void setEndMergeRowIndex(int endMergeRowIndex) {
        this.endMergeRowIndex = endMergeRowIndex;
    }

    public int getMergeColumnIndex() {
        return mergeColumnIndex;
    }

    public boolean isSeqColumn() {
        return seqColumn;
    }

    /**
     * 只有一行时不合并
     */
    public boolean isMergeOneCell() {
        // Start equal to end is a single row, e.g. start 4 and end 4, so there is nothing to
        // merge. A start past the end is treated the same way.
        return startMergeRowIndex >= endMergeRowIndex;
    }
}
