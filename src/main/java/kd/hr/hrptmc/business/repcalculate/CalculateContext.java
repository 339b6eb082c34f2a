/*
 * Holds one HRComplexObjContext per calculation, created with the object and never replaced.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

/**
 * 一次计算的上下文：查询上下文（ES 分页状态）
 */
public class CalculateContext {

    private final HRComplexObjContext complexObjContext = new HRComplexObjContext();

    public HRComplexObjContext getComplexObjContext() {
        return complexObjContext;
    }
}
