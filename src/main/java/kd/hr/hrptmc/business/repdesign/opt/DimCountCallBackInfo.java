/*
 * Callback for the "dimCount" operation that carries row fields and an index list, both fixed at
 * construction. The lists are held as given, so later changes the caller makes to them show
 * through.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * 维度转为计数指标的回调：行字段与指标列表
 */
public class DimCountCallBackInfo extends OptCallBackInfo {

    private final List<RowFieldInfo> rows;

    private final List<IndexFieldInfo> indexList;

    public DimCountCallBackInfo(List<RowFieldInfo> rows, List<IndexFieldInfo> indexList) {
        super("dimCount");
        this.rows = rows;
        this.indexList = indexList;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }
}
