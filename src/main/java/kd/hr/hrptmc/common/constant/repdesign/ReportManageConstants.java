package kd.hr.hrptmc.common.constant.repdesign;

/**
 * 报表管理常量
 */
public interface ReportManageConstants {
}
