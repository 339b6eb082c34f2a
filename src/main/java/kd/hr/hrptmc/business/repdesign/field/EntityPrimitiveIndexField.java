/*
 * An index field read directly from the entity property path inherited from EntityPropField. It
 * adds an aggregation function, sort settings and the IndexField vertical-proportion switch.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * 实体属性指标：按属性全路径取值，汇总时按计算函数（sum、count、deCount、avg、max、min）聚合
 */
public class EntityPrimitiveIndexField extends EntityPropField implements IndexField {

    private String calcFunction;

    /**
     * Uses the same FieldSortInfo type that LatitudeField carries for dimensions.
     */
    private FieldSortInfo fieldSort;

    private boolean verticalProportion;

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

    public FieldSortInfo getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(FieldSortInfo fieldSort) {
        this.fieldSort = fieldSort;
    }

    @Override
    public boolean getVerticalProportion() {
        return verticalProportion;
    }

    public void setVerticalProportion(boolean verticalProportion) {
        this.verticalProportion = verticalProportion;
    }
}
