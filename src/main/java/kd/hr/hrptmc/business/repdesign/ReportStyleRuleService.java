/*
 * Decides whether a cell value meets a style rule and converts rule text to typed values.
 * matchRule picks the comparison target from the rule or from another field's value in formulaMap,
 * compares numerically when both sides parse as numbers and as strings otherwise, and applies the
 * rule's operator, defaulting to equality.
 */
package kd.hr.hrptmc.business.repdesign;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;

/**
 * 样式规则：单元格的值与规则值（类型"1"时为另一字段的值）按比较符比较
 */
public class ReportStyleRuleService {

    private ReportStyleRuleService() {
    }

    public static boolean matchRule(Object value, ReportStyleRuleInfo rule, SplitDateTypeEnum splitDateTypeEnum, Map<String, Object> formulaMap) {
        if (rule == null || value == null) {
            return false;
        }
        // With type "1", v names another field whose value is taken from formulaMap; otherwise v
        // is the literal target.
        Object target = "1".equals(rule.getT()) ? formulaMap.get(rule.getV()) : rule.getV();
        int compare;
        try {
            // Numeric comparison first, so "10" is greater than "9"; if either side is not a
            // number the text comparison is used, where "10" sorts before "9". A missing target
            // becomes the text "null".
            compare = new BigDecimal(value.toString()).compareTo(new BigDecimal(String.valueOf(target)));
        } catch (NumberFormatException e) {
            compare = value.toString().compareTo(String.valueOf(target));
        }
        // A null operator is treated as "=", and any unrecognized operator also falls to equality.
        switch (Objects.toString(rule.getO(), "=")) {
            case ">":
                return compare > 0;
            case ">=":
                return compare >= 0;
            case "<":
                return compare < 0;
            case "<=":
                return compare <= 0;
            case "!=":
                return compare != 0;
            default:
                return compare == 0;
        }
    }

    /**
     * 文本按值类型转换：整数为Long，小数为BigDecimal，其余不变
     */
    public static Object getValue(String text, String valueType) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Integer and long types both become Long; non-numeric text throws NumberFormatException.
        if (DataTypeEnum.INTEGER.getDataTypeKey().equals(valueType) || DataTypeEnum.LONG.getDataTypeKey().equals(valueType)) {
            return Long.valueOf(text);
        }
        return DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(valueType) ? new BigDecimal(text) : text;
    }
}
