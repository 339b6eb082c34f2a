/*
 * Pairs a PresetIndexBo with its DimMapBo in one object; both references are null until set and
 * are returned as stored.
 */
package kd.hr.hrptmc.common.model.preindex;

/**
 * 预置指标及其维度对应关系
 */
public class PresetIndexDimMapBo {

    private PresetIndexBo presetIndexBo;

    private DimMapBo dimMapBo;

    public PresetIndexBo getPresetIndexBo() {
        return presetIndexBo;
    }

    public void setPresetIndexBo(PresetIndexBo presetIndexBo) {
        this.presetIndexBo = presetIndexBo;
    }

    public DimMapBo getDimMapBo() {
        return dimMapBo;
    }

    public void setDimMapBo(DimMapBo dimMapBo) {
        this.dimMapBo = dimMapBo;
    }
}
