/*
 * Plain holder for an index operation request: operate type, opt and field alias, all strings set
 * through setters. The operate type is expected to be one of the two constants below, but nothing
 * here enforces that or checks the other values.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 报表设计：指标操作（计算指标、预置指标；新增 new / 编辑 edit；字段别名）
 */
public class IdxOptInfo {

    /**
     * 计算指标，也是计算指标弹窗回调标识的前缀（calcIdx_new_callBack、calcIdx_edit_callBack）
     */
    public static final String OPERATE_TYPE_CALC_IDX = "calcIdx";

    /**
     * 预置指标，也是预置指标选择回调标识的前缀
     */
    public static final String OPERATE_TYPE_PRE_IDX = "preIdx";

    private String operateType;

    private String opt;

    private String fieldAlias;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
