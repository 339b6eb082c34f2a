/*
 * Carries the two settings of a merge-into-other option, a localized text n and an int c, through
 * plain accessors; the no-arg constructor leaves n null and c at 0.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 合并为其他项：其他项名称（n）与保留的项数（c）
 */
public class MergeOtherInfo {

    private LocaleString n;

    private int c;

    public MergeOtherInfo() {
    }

    public MergeOtherInfo(LocaleString n, int c) {
        this.n = n;
        this.c = c;
    }

    public LocaleString getN() {
        return n;
    }

    public void setN(LocaleString n) {
        this.n = n;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
