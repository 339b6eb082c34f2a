package kd.hr.hrptmc.common.model.preindex;

/**
 * 预置指标维度映射项
 */
public class DimMapEntryBo {

    private String dimNumber;

    private String dimRealFrom;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getDimRealFrom() {
        return dimRealFrom;
    }

    public void setDimRealFrom(String dimRealFrom) {
        this.dimRealFrom = dimRealFrom;
    }
}
