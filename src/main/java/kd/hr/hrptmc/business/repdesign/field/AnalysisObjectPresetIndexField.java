package kd.hr.hrptmc.business.repdesign.field;

/**
 * 取自分析对象的预置指标字段
 */
public class AnalysisObjectPresetIndexField extends PresetIndexField {
}
