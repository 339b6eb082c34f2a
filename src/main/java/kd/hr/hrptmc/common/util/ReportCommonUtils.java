package kd.hr.hrptmc.common.util;

import java.util.regex.Pattern;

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
        return number != null && NUMBER_PATTERN.matcher(number).matches();
    }
}
