/*
 * Plain holder for one pivot setting of an analysis object, with the dimension, the dimension
 * value and the index kept as strings; all three stay null until set and no setter checks its
 * argument.
 */
package kd.hr.hrptmc.common.model.anobj;

/**
 * 分析对象透视配置的一项：透视维度、维度值与指标
 */
public class AnObjPivotBo {

    private String pivotDim;

    private String pivotDimVal;

    private String pivotIndex;

    public String getPivotDim() {
        return pivotDim;
    }

    public void setPivotDim(String pivotDim) {
        this.pivotDim = pivotDim;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndex() {
        return pivotIndex;
    }

    public void setPivotIndex(String pivotIndex) {
        this.pivotIndex = pivotIndex;
    }
}
