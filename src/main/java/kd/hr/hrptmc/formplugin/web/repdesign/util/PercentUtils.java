/*
 * Turns a cell value into a BigDecimal, treating null and empty text as zero.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.math.BigDecimal;

/**
 * 百分比与数值工具
 */
public class PercentUtils {

    private PercentUtils() {
    }

    /**
     * 数值或数值文本转为BigDecimal，null与空文本为0（小计累加的起点）
     */
    public static BigDecimal parseNumber(Object value) {
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        // Other values are parsed through toString, so non-numeric text throws
        // NumberFormatException.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
