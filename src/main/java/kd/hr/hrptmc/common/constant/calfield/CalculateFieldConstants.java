package kd.hr.hrptmc.common.constant.calfield;

import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 计算字段常量
 */
public interface CalculateFieldConstants {

    /**
     * 拆分表达式的字符：空白、运算符、括号、逗号与引号；字段标识的"$"、"."与"!"不在其中
     */
    Collection<Character> specialChar = Set.of(' ', '\t', '\r', '\n', '+', '-', '*', '/', '%', '(', ')', ',', '"', '>', '<', '=',
            '&', '|');

    /**
     * 纯数字
     */
    Pattern numberPattern = Pattern.compile("\\d+(\\.\\d+)?");
}
