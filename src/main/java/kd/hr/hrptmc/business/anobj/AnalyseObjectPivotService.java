/*
 * Holds the list of pivot index fields handed to it and returns that same list; it performs no
 * query itself.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.List;

import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;

/**
 * 业务对象透视查询服务：分析对象的透视指标，计算引擎读数据时按透视维度的取值取出各透视指标的值
 */
public class AnalyseObjectPivotService {

    private final List<PivotIndexFieldBo> pivotIndexes;

    public AnalyseObjectPivotService(List<PivotIndexFieldBo> pivotIndexes) {
        this.pivotIndexes = pivotIndexes;
    }

    public List<PivotIndexFieldBo> getPivotIndexes() {
        return pivotIndexes;
    }
}
