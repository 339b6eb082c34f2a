/*
 * Callback for the "indexOperate" operation that carries an operate type and an index list. Both
 * final references are set once, though the list itself stays mutable by whoever holds it.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * 指标操作的回调：操作类型与指标列表
 */
public class IdxOptCallBackInfo extends OptCallBackInfo {

    private final String operateType;

    private final List<IndexFieldInfo> indexList;

    public IdxOptCallBackInfo(String operateType, List<IndexFieldInfo> indexList) {
        super("indexOperate");
        this.operateType = operateType;
        this.indexList = indexList;
    }

    public String getOperateType() {
        return operateType;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }
}
