/*
 * Holds one filter change passed along with its callback: the FilterBo itself, the callback method
 * and type names, the operation status and a per-confirm number. Every field is a plain value read
 * and written through its accessors, and nothing here checks what it contains.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * 过滤条件与其回调方法、类型
 */
public class FilterDataBo {

    private FilterBo data;

    private String method;

    private String type;

    private String status;

    /**
     * This is a primitive long, so an instance that was never confirmed reads 0 rather than null.
     */
    private long radNum;

    public FilterBo getData() {
        return data;
    }

    public void setData(FilterBo data) {
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 操作：new 新增、delete 删除、adminOrg 行政组织、displayMode 显示方式
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 确认时的时间戳，每次确认都不同
     */
    public long getRadNum() {
        return radNum;
    }

    public void setRadNum(long radNum) {
        this.radNum = radNum;
    }
}
