package kd.hr.hrptmc.formplugin.web.repdesign;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 报表标记设置（hrptmc_reportmark）
 */
public class SetReportMarkPlugin extends AbstractFormPlugin {

    /**
     * 未保存的报表标记（ReportMarkInfo JSON）的页面参数
     */
    public static final String REPORT_MARK = "reportMarkInfo";
}
