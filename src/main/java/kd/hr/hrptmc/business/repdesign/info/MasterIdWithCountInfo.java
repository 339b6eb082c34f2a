/*
 * Pairs a master id of any type with a row count. hasMore is false after construction and changes
 * only through its setter.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 主对象ID及其行数，最后一个带是否还有更多
 */
public class MasterIdWithCountInfo {

    private Object masterId;

    private int rowCount;

    private boolean hasMore;

    public Object getMasterId() {
        return masterId;
    }

    public void setMasterId(Object masterId) {
        this.masterId = masterId;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Takes the id as an Object, so a boxed number, a string or any other key type is stored
     * without conversion.
     */
    public MasterIdWithCountInfo(Object masterId, int rowCount) {
        this.masterId = masterId;
        this.rowCount = rowCount;
    }
}
