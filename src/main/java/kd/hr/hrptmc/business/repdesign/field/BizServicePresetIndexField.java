package kd.hr.hrptmc.business.repdesign.field;

/**
 * 取自业务服务的预置指标字段
 */
public class BizServicePresetIndexField extends PresetIndexField {
}
