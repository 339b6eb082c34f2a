package kd.hr.hrptmc.common.util;

import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;

/**
 * 报表通用工具
 */
public class ReportCommonUtils {

    private ReportCommonUtils() {
    }

    /**
     * 基础资料的id字段：行政组织按业务对象id（org.id 对应 org.boid），其余不变
     */
    public static String getFieldId(String baseDataNumber, String idNumber) {
        int dot = idNumber.lastIndexOf('.');
        return dot > 0 && ParamsUtil.isAdminOrg(baseDataNumber) ? idNumber.substring(0, dot + 1) + "boid" : idNumber;
    }
}
