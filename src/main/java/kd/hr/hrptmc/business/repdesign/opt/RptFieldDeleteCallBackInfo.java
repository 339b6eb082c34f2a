/*
 * Answers a delete check under the method name "deleteValidator". It reports whether deletion is
 * allowed, together with the operation type passed in.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 删除字段前校验的回调：是否允许删除与原操作类型
 */
public class RptFieldDeleteCallBackInfo extends OptCallBackInfo {

    private final boolean allowed;

    private final String opType;

    public RptFieldDeleteCallBackInfo(boolean allowed, String opType) {
        super("deleteValidator");
        this.allowed = allowed;
        this.opType = opType;
    }

    public boolean getAllowed() {
        return allowed;
    }

    public String getOpType() {
        return opType;
    }
}
