/*
 * Holds the row index from which lazy loading continues; as an Integer it stays null until set.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 报表设计：懒加载更多数据的起始行
 */
public class RptCfgLazyLoadInfo {

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
