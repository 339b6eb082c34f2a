/*
 * Holds a chart's note settings as a mutable bean with a boolean flag and a localized text, set
 * through the two-argument constructor or through setters.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 图表附注：是否显示附注（sn）与附注内容（nt）
 */
public class ChartNotesInfo {

    private boolean sn;

    private LocaleString nt;

    /**
     * Leaves sn false and nt null.
     */
    public ChartNotesInfo() {
    }

    public ChartNotesInfo(boolean sn, LocaleString nt) {
        this.sn = sn;
        this.nt = nt;
    }

    public boolean getSn() {
        return sn;
    }

    public void setSn(boolean sn) {
        this.sn = sn;
    }

    public LocaleString getNt() {
        return nt;
    }

    public void setNt(LocaleString nt) {
        this.nt = nt;
    }
}
