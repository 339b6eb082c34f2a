package kd.hr.hrptmc.common.constant.display;

/**
 * 展示方案常量
 */
public interface DisplayConstants {
}
