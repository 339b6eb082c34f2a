/*
 * Bundles a string key with a ReportStyleInfo and a ReportStyleRuleInfo; each is a nullable
 * reference set through its setter, and no link between the three is checked here.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 样式映射：样式键、样式与规则
 */
public class ReportStyleMapInfo {

    private String k;

    private ReportStyleInfo s;

    private ReportStyleRuleInfo r;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public ReportStyleInfo getS() {
        return s;
    }

    public void setS(ReportStyleInfo s) {
        this.s = s;
    }

    public ReportStyleRuleInfo getR() {
        return r;
    }

    public void setR(ReportStyleRuleInfo r) {
        this.r = r;
    }
}
