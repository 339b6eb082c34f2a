/*
 * One row of a dimension mapping: a report dimension, known by number and by localized current and
 * original names, with its type and two source strings, linked to a preset index parameter through
 * a parameter rule. Every field is a plain value that stays null until set, and no setter checks
 * its input.
 */
package kd.hr.hrptmc.common.model.preindex;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 维度对应关系分录：报表维度与预置指标参数的对应
 */
public class DimMapEntryBo {

    private String dimNumber;

    /**
     * dim and originalDim are separate LocaleString values, so updating dim leaves originalDim as
     * it was.
     */
    private LocaleString dim;

    private LocaleString originalDim;

    private String dimType;

    /**
     * dimFrom and dimRealFrom are independent strings; neither setter changes the other.
     */
    private String dimFrom;

    private String dimRealFrom;

    private String paramRule;

    private String preIndexParam;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public LocaleString getDim() {
        return dim;
    }

    public void setDim(LocaleString dim) {
        this.dim = dim;
    }

    public LocaleString getOriginalDim() {
        return originalDim;
    }

    public void setOriginalDim(LocaleString originalDim) {
        this.originalDim = originalDim;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getDimFrom() {
        return dimFrom;
    }

    public void setDimFrom(String dimFrom) {
        this.dimFrom = dimFrom;
    }

    public String getDimRealFrom() {
        return dimRealFrom;
    }

    public void setDimRealFrom(String dimRealFrom) {
        this.dimRealFrom = dimRealFrom;
    }

    public String getParamRule() {
        return paramRule;
    }

    public void setParamRule(String paramRule) {
        this.paramRule = paramRule;
    }

    public String getPreIndexParam() {
        return preIndexParam;
    }

    public void setPreIndexParam(String preIndexParam) {
        this.preIndexParam = preIndexParam;
    }
}
