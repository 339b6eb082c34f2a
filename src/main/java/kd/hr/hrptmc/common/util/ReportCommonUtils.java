/*
 * Holds checks used while designing reports: whether the current developer is the product itself,
 * whether a code uses only allowed characters, and how an id field path is rewritten for
 * administrative organizations.
 */
package kd.hr.hrptmc.common.util;

import java.util.regex.Pattern;

import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.isv.ISVService;

/**
 * 报表通用校验
 */
public final class ReportCommonUtils {

    /**
     * 产品自身的开发商标识：按此开发商开发时编码须以"kdhr_"开头
     */
    private static final String ISV_KD = "kd";

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[A-Za-z0-9_]+");

    private ReportCommonUtils() {
    }

    /**
     * 当前开发商是否为产品自身
     */
    public static boolean validateNumberByISVIsKD() {
        return ISV_KD.equals(ISVService.getCurrentISV());
    }

    /**
     * 编码仅含英文字母、数字与下划线
     */
    public static boolean validateNumber(String number) {
        // The whole string must match and + needs at least one character, so null and "" both
        // fail.
        return number != null && NUMBER_PATTERN.matcher(number).matches();
    }

    /**
     * 基础资料的id字段：行政组织按业务对象id（org.id 对应 org.boid），其余不变
     */
    public static String getFieldId(String baseDataNumber, String idNumber) {
        int dot = idNumber.lastIndexOf('.');
        // lastIndexOf keeps everything up to the final dot, so "a.b.id" becomes "a.b.boid". A path
        // with no dot, or with only a leading dot, is returned unchanged.
        return dot > 0 && ParamsUtil.isAdminOrg(baseDataNumber) ? idNumber.substring(0, dot + 1) + "boid" : idNumber;
    }
}
