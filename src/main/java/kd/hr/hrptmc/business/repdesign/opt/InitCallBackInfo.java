/*
 * Callback for the "init" operation that carries the page status and report config, both fixed at
 * construction, plus three flags. preview can only be set through the three-argument constructor,
 * while publish and reportJump have setters; all three default to false.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 报表设计页面初始化（打开、切换图表类型）的回调：页面状态与报表配置
 */
public class InitCallBackInfo extends OptCallBackInfo {

    private final String status;

    private final ReportManageConfigInfo reportManageConfigInfo;

    private boolean preview;

    private boolean publish;

    private boolean reportJump;

    public InitCallBackInfo(String status, ReportManageConfigInfo reportManageConfigInfo) {
        super("init");
        this.status = status;
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    /**
     * 报表查询页面（preview 为 true）的初始化
     */
    public InitCallBackInfo(String status, ReportManageConfigInfo reportManageConfigInfo, boolean preview) {
        // Chains to the two-argument constructor so the key and the final fields are set in one
        // place, then sets preview.
        this(status, reportManageConfigInfo);
        this.preview = preview;
    }

    public String getStatus() {
        return status;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public boolean getPreview() {
        return preview;
    }

    /**
     * 打开即查询的已发布报表，已带数据
     */
    public boolean getPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    /**
     * 跳转查看的报表
     */
    public boolean getReportJump() {
        return reportJump;
    }

    public void setReportJump(boolean reportJump) {
        this.reportJump = reportJump;
    }
}
