package kd.hr.hrptmc.common.constant.repdesign;

/**
 * 报表设计操作常量
 */
public interface ReportOptConstants {
}
