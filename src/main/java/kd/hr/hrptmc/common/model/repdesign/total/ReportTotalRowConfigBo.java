/*
 * Configures the grand total row with a flag, false by default, and a multilingual name, null
 * until set. The flag is read through isShowTotalRow rather than through a get-prefixed getter.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 行总计配置：是否显示总计行及其名称
 */
public class ReportTotalRowConfigBo {

    private boolean showTotalRow;

    private LocaleString totalRowName;

    public boolean isShowTotalRow() {
        return showTotalRow;
    }

    public void setShowTotalRow(boolean showTotalRow) {
        this.showTotalRow = showTotalRow;
    }

    public LocaleString getTotalRowName() {
        return totalRowName;
    }

    public void setTotalRowName(LocaleString totalRowName) {
        this.totalRowName = totalRowName;
    }
}
