package kd.hr.hrptmc.formplugin.web.repdesign.total;

/**
 * 列 总计配置
 */
public final class ReportTotalColConfigPlugin extends ReportTotalConfigPlugin {

}
