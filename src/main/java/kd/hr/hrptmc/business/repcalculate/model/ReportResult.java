/*
 * Pairs the row metadata with the result rows; getDataCount recounts the rows, including every
 * tree level, on each call instead of storing a count.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * 报表计算结果：行元数据与各行（树形显示时为顶层组织的结果）
 */
public class ReportResult {

    private RowMeta rowMeta;

    private List<CalResult> calResultList = new ArrayList<>();

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void setRowMeta(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public List<CalResult> getCalResultList() {
        return calResultList;
    }

    public void setCalResultList(List<CalResult> calResultList) {
        this.calResultList = calResultList;
    }

    /**
     * 结果的行数，树形显示时含各层
     */
    public long getDataCount() {
        // Placeholder null children add nothing to the count.
        return CalResult.getTreeShowTotalValue(calResultList);
    }
}
