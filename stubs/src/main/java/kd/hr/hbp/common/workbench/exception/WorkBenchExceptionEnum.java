/*
 * Stand-in for the HR base platform's workbench error codes and their texts.
 */
package kd.hr.hbp.common.workbench.exception;

import kd.bos.dataentity.resource.ResManager;

public enum WorkBenchExceptionEnum {
    RPT_MANAGE_NOT_EXIST("001", "跟踪报表不存在"), WORK_RPT_NOT_EXIST("002", "分析报表不存在"),
    PARAM_ERROR("003", "参数错误"), LIMIT_OVER("004", "分页大小超过1000时需设置TopN");

    private final String code;

    private final String desc;

    WorkBenchExceptionEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /** The text of the code, or null. */
    public static String getDesc(String code) {
        for (WorkBenchExceptionEnum value : values()) {
            if (value.code.equals(code)) {
                return ResManager.loadKDString(value.desc, "WorkBenchExceptionEnum_" + code, "hrmp-hbp-common");
            }
        }
        return null;
    }
}
