/*
 * One result row, which can also be a node of an organization tree: the org id and the child list
 * let results nest, and getTreeShowTotalValue walks that nesting to count rows.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;

/**
 * 计算结果的一行；树形显示时还带行政组织 id 与下级组织的结果（只含一个 null 的列表表示有下级但未加载）
 */
public class CalResult {

    private Row rowData;

    private Long orgId;

    private List<CalResult> childResultList = new ArrayList<>();

    public CalResult() {
    }

    public CalResult(Row rowData) {
        this.rowData = rowData;
    }

    /**
     * 树形结果的行数：各层结果逐一计数
     */
    public static long getTreeShowTotalValue(List<CalResult> calResultList) {
        // Null entries are skipped, so a placeholder list [null] adds nothing: a root with two
        // children, one of which holds only the placeholder, counts 3.
        long total = 0;
        for (CalResult calResult : calResultList) {
            if (calResult != null) {
                total += 1 + getTreeShowTotalValue(calResult.getChildResultList());
            }
        }
        return total;
    }

    public Row getRowData() {
        return rowData;
    }

    public void setRowData(Row rowData) {
        this.rowData = rowData;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public List<CalResult> getChildResultList() {
        return childResultList;
    }

    public void setChildResultList(List<CalResult> childResultList) {
        this.childResultList = childResultList;
    }
}
