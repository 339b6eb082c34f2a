/*
 * Holds a string o and an int n, set through the constructor or the setters; the no-argument
 * constructor leaves o null and n at 0.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * TopN配置：排序方式（o）与条数（n）
 */
public class TopNInfo {

    private String o;

    private int n;

    public TopNInfo() {
    }

    public TopNInfo(String o, int n) {
        this.o = o;
        this.n = n;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }
}
