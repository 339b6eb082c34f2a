package kd.hr.hrptmc.common.constant.publish;

/**
 * 报表发布常量
 */
public interface HRPublishConstants {
}
