package kd.hr.hrptmc.common.constant.repdesign;

/**
 * 报表数据常量
 */
public interface ReportInfoConstants {
}
