package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * 隔行样式：字色与背景色列表
 */
public class ReportLastStyleInfo {

    private List<String> cs;

    private List<String> bgs;

    public List<String> getCs() {
        return cs;
    }

    public void setCs(List<String> cs) {
        this.cs = cs;
    }

    public List<String> getBgs() {
        return bgs;
    }

    public void setBgs(List<String> bgs) {
        this.bgs = bgs;
    }
}
