package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 绘制报表的回调：表头与数据行（分页、钻取后的重绘不重置页面状态），或合计、总计的合计行
 */
public class RptDrawOptCallBackInfo extends OptCallBackInfo {

    /**
     * 绘制合计（总条数）
     */
    public static final String DRAW_TOTAL = "drawTotal";

    /**
     * 绘制总计的合计行
     */
    public static final String DRAW_TOTAL_ROW = "drawTotalRow";

    private final ReportInfo reportInfo;

    private final ReportManageConfigInfo reportManageConfigInfo;

    private final boolean drilling;

    private final String workRptId;

    private boolean page;

    private boolean refresh;

    public RptDrawOptCallBackInfo(ReportInfo reportInfo, boolean drilling) {
        this(reportInfo, null, drilling);
    }

    public RptDrawOptCallBackInfo(ReportInfo reportInfo, ReportManageConfigInfo reportManageConfigInfo, boolean drilling) {
        super("draw");
        this.reportInfo = reportInfo;
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.drilling = drilling;
        this.workRptId = null;
    }

    /**
     * 查询页面的重绘：翻页（page）、刷新（refresh）或钻取（drilling）后的数据
     */
    public RptDrawOptCallBackInfo(ReportInfo reportInfo, boolean page, boolean refresh, boolean drilling) {
        this(reportInfo, null, drilling);
        this.page = page;
        this.refresh = refresh;
    }

    public RptDrawOptCallBackInfo(String type, ReportInfo reportInfo, String workRptId) {
        super(type);
        this.reportInfo = reportInfo;
        this.reportManageConfigInfo = null;
        this.drilling = false;
        this.workRptId = workRptId;
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public boolean getDrilling() {
        return drilling;
    }

    public String getWorkRptId() {
        return workRptId;
    }

    public boolean getPage() {
        return page;
    }

    public boolean getRefresh() {
        return refresh;
    }
}
