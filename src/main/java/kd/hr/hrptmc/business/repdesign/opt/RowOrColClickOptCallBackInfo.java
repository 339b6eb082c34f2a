/*
 * Reports the outcome of a field menu action under the method name "rowOrColClickOpt". It carries
 * the operation type, field JSON and area, along with optional data, a success flag and the report
 * configuration. Each shorter constructor delegates to the next longer one, so every value is
 * finally assigned in the six-argument constructor.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

/**
 * 字段菜单操作的回调：操作类型、字段JSON、区域，以及附加数据、是否成功与报表配置
 */
public class RowOrColClickOptCallBackInfo extends OptCallBackInfo {

    private final String operateType;

    private final String fieldInfo;

    private final String operateArea;

    private final String data;

    private final boolean success;

    private final ReportConfigInfo reportConfig;

    /**
     * 字段设置弹窗返回后的回调（成功）
     */
    public RowOrColClickOptCallBackInfo(String operateType, String fieldInfo, String operateArea) {
        // With three arguments, success defaults to true, and the configuration and data default
        // to null.
        this(operateType, fieldInfo, operateArea, true);
    }

    public RowOrColClickOptCallBackInfo(String operateType, String fieldInfo, String operateArea, boolean success) {
        this(operateType, fieldInfo, operateArea, success, null);
    }

    public RowOrColClickOptCallBackInfo(String operateType, String fieldInfo, String operateArea, boolean success, ReportConfigInfo reportConfig) {
        // Data stays null on every path except the full six-argument constructor.
        this(operateType, fieldInfo, operateArea, null, success, reportConfig);
    }

    public RowOrColClickOptCallBackInfo(String operateType, String fieldInfo, String operateArea, String data, boolean success, ReportConfigInfo reportConfig) {
        // Every constructor chain ends here, so the method name is always "rowOrColClickOpt".
        super("rowOrColClickOpt");
        this.operateType = operateType;
        this.fieldInfo = fieldInfo;
        this.operateArea = operateArea;
        this.data = data;
        this.success = success;
        this.reportConfig = reportConfig;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getFieldInfo() {
        return fieldInfo;
    }

    public String getOperateArea() {
        return operateArea;
    }

    public String getData() {
        return data;
    }

    public boolean getSuccess() {
        return success;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }
}
