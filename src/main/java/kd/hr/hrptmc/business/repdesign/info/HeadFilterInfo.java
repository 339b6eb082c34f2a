/*
 * Holds one header filter as a mutable bean of four strings, na, t, o and v, each with a getter
 * and a setter and no validation.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 表头过滤项：字段、类型、比较符与值
 */
public class HeadFilterInfo {

    private String na;

    private String t;

    private String o;

    private String v;

    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }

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
}
