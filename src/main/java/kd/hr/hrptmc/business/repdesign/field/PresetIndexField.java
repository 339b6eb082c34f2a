/*
 * Abstract base for preset index fields, holding the dimension mapping, the preset index info as
 * text and the vertical-proportion switch. AnalysisObjectPresetIndexField and
 * BizServicePresetIndexField add no members and only tell the source apart.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * 预置指标字段：指标值由预置指标提供，报表维度通过维度映射对应到预置指标的维度
 */
public abstract class PresetIndexField extends ReportField implements IndexField {

    private DimMapBo dimMap;

    /**
     * Kept as a text string; nothing here parses it.
     */
    private String presetIndexInfo;

    private boolean verticalProportion;

    public DimMapBo getDimMap() {
        return dimMap;
    }

    public void setDimMap(DimMapBo dimMap) {
        this.dimMap = dimMap;
    }

    public String getPresetIndexInfo() {
        return presetIndexInfo;
    }

    public void setPresetIndexInfo(String presetIndexInfo) {
        this.presetIndexInfo = presetIndexInfo;
    }

    @Override
    public boolean getVerticalProportion() {
        return verticalProportion;
    }

    public void setVerticalProportion(boolean verticalProportion) {
        this.verticalProportion = verticalProportion;
    }
}
