/*
 * Carries one query result: header, body rows, total rows and paging figures, plus two per-index
 * maps of sort values and after-keys; all fields are plain properties that start null, 0 or false.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;
import java.util.Map;

/**
 * 报表数据：表头、表体、总计行与分页信息
 */
public class ReportInfo {

    private ReportHeadInfo head;

    private List<ReportBodyRowInfo> body;

    /**
     * Uses the same row type as body, so total rows are built and read the same way.
     */
    private List<ReportBodyRowInfo> totalRow;

    /**
     * An int, while total is a long; the two are set separately and nothing here keeps them
     * consistent.
     */
    private int size;

    private boolean hasNextPage;

    private long total;

    /**
     * Same map types as the fields of the same name on ReportQueryParamInfo; nothing in either
     * class copies between them.
     */
    private Map<Integer, Object[]> objSortValueMap;

    private Map<Integer, Map<String, Object>> afterKeyMap;

    public ReportHeadInfo getHead() {
        return head;
    }

    public void setHead(ReportHeadInfo head) {
        this.head = head;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }

    public void setBody(List<ReportBodyRowInfo> body) {
        this.body = body;
    }

    public List<ReportBodyRowInfo> getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(List<ReportBodyRowInfo> totalRow) {
        this.totalRow = totalRow;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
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
}
