package kd.hr.hrptmc.common.constant.repdesign.filter;

/**
 * 过滤器常量
 */
public interface FilterConstants {
}
