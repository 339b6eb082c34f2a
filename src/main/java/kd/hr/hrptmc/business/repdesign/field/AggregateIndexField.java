/*
 * Holds the settings of an aggregating calculated index field: a per-row formula, the function
 * applied when grouping, a vertical-proportion switch and the fields the formula needs. It carries
 * data only and does no calculation itself.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * 聚合计算字段：先按每行数据计算公式，汇总时再按计算函数聚合
 */
public class AggregateIndexField extends ReportField implements IndexField {

    private String calcFormulaInfo;

    private String calcFunction;

    /**
     * Returned through IndexField.getVerticalProportion, so it can be set per field, unlike
     * NonAggregateIndexField, which always answers false.
     */
    private boolean verticalProportion;

    private Set<String> dependentFieldSet;

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

    @Override
    public boolean getVerticalProportion() {
        return verticalProportion;
    }

    public void setVerticalProportion(boolean verticalProportion) {
        this.verticalProportion = verticalProportion;
    }

    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }
}
