/*
 * Holds four string style values with plain getters and setters and no logic of its own; nothing
 * here checks or parses them, so any format rule lives in the code that fills or reads them.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 单元格样式：背景色、字色、字形、字重
 */
public class ReportStyleInfo {

    private String bg;

    private String c;

    private String fs;

    private String fw;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getFw() {
        return fw;
    }

    public void setFw(String fw) {
        this.fw = fw;
    }
}
