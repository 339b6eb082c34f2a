/*
 * Holds a calculated index field that is not aggregated: the formula text, the fields the formula
 * depends on, and a fixed IndexField answer.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * 非聚合计算字段：不再聚合，汇总后按本组的依赖字段值计算公式
 */
public class NonAggregateIndexField extends ReportField implements IndexField {

    private String calcFormulaInfo;

    private Set<String> dependentFieldSet;

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }

    @Override
    public boolean getVerticalProportion() {
        return false;
    }
}
