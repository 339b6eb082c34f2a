/*
 * Returns the updated row and column head configuration under the method name "setRowAndColumn".
 * The object is stored as passed and exposed read-only.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;

/**
 * 行列字段变更（高级排序）的回调
 */
public class RptFieldCallBackInfo extends OptCallBackInfo {

    private final ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo;

    public RptFieldCallBackInfo(ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        super("setRowAndColumn");
        this.rowAndColumnCfgInfo = rowAndColumnCfgInfo;
    }

    public ReportHeadRowAndColCfgInfo getRowAndColumnCfgInfo() {
        return rowAndColumnCfgInfo;
    }
}
