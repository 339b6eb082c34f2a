/*
 * Mutable paging settings: whether paging is shown, the current page and the page size.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 报表设计：分页（是否分页 "true"/"false"、当前页、每页条数）
 */
public class RptPaginationInfo {

    /**
     * Stored as text rather than as a boolean, and null until set. The two int fields below
     * default to 0 instead.
     */
    private String isShowPage;

    private int currentPage;

    private int pageSize;

    public String getIsShowPage() {
        return isShowPage;
    }

    public void setIsShowPage(String isShowPage) {
        this.isShowPage = isShowPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
