package kd.hr.hrptmc.common.constant.preindex;

/**
 * 预置指标常量
 */
public interface PresetIndexConstants {
}
