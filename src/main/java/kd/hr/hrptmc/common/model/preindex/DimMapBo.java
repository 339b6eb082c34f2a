package kd.hr.hrptmc.common.model.preindex;

import java.util.ArrayList;
import java.util.List;

/**
 * 预置指标维度映射
 */
public class DimMapBo {

    private Long preIndexId;

    private String preIndexNumber;

    private List<DimMapEntryBo> dimMapEntryBos = new ArrayList<>();

    public Long getPreIndexId() {
        return preIndexId;
    }

    public void setPreIndexId(Long preIndexId) {
        this.preIndexId = preIndexId;
    }

    public String getPreIndexNumber() {
        return preIndexNumber;
    }

    public void setPreIndexNumber(String preIndexNumber) {
        this.preIndexNumber = preIndexNumber;
    }

    public List<DimMapEntryBo> getDimMapEntryBos() {
        return dimMapEntryBos;
    }

    public void setDimMapEntryBos(List<DimMapEntryBo> dimMapEntryBos) {
        this.dimMapEntryBos = dimMapEntryBos;
    }
}
