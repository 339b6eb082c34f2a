/*
 * Mutable pair of an operation type and its string value for a report configuration change. Both
 * start null.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 报表设计：报表配置操作（操作类型与值）
 */
public class RptCfgOptInfo {

    private String operateType;

    private String value;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
