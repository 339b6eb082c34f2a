/*
 * Holds four string values of a style rule behind plain accessors; none of them is parsed,
 * compared or validated here, so evaluating the rule is left to whatever reads it.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 样式规则：类型（"1"为公式，值为字段）、比较符与值
 */
public class ReportStyleRuleInfo {

    private String t;

    private String o;

    private String v;

    private String n;

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }
}
