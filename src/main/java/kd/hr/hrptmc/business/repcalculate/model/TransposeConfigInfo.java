/*
 * Holds one transpose setting: the dimension fields whose value combinations become columns, and
 * the keys of the indexes spread across them. Both lists start empty and are shared through their
 * getters and setters.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 行列转置：转置维度（分组字段及其下级分组）的每个取值组合与每个转置指标得到一列，列名为
 * 维度别名（λ相连）γ维度取值（ε相连）β指标的唯一标识；转置的维度与指标不再作为行上的列
 */
public class TransposeConfigInfo {

    private List<ReportField> dimFields = new ArrayList<>();

    private List<String> indexKeys = new ArrayList<>();

    public List<ReportField> getDimFields() {
        return dimFields;
    }

    public void setDimFields(List<ReportField> dimFields) {
        this.dimFields = dimFields;
    }

    public List<String> getIndexKeys() {
        return indexKeys;
    }

    public void setIndexKeys(List<String> indexKeys) {
        this.indexKeys = indexKeys;
    }
}
