/*
 * Holds whether data extraction is switched on for an analysis object, false by default, and a
 * run-status string that stays null until set.
 */
package kd.hr.hrptmc.common.model.dataextract;

/**
 * 分析对象数据抽取配置
 */
public class AnObjExtractConfigBo {

    private boolean openExtract;

    private String runStatus;

    public boolean isOpenExtract() {
        return openExtract;
    }

    public void setOpenExtract(boolean openExtract) {
        this.openExtract = openExtract;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }
}
