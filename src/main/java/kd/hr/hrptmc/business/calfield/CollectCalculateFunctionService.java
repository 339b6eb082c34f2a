/*
 * Rewrites the run expression of a calculated field that uses aggregate functions. Each innermost
 * SUM, COUNT, AVG, MAX or MIN call on a field reference becomes a hidden generated calculated
 * field, and the call is replaced by a reference to that field. An instance is tied to one owning
 * field number. Its aggregationMap records which aggregation each generated field uses.
 * clearCollectCalculateFunc removes the fields a previous run generated, using the aggregation map
 * stored on the owning field.
 */
package kd.hr.hrptmc.business.calfield;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 汇总函数处理：表达式中的汇总函数（如 SUM($a$)）各生成一个按该函数汇总的计算字段，表达式改为引用生成的字段
 */
public final class CollectCalculateFunctionService {

    /**
     * 汇总函数及其不含括号的参数
     */
    private static final Pattern COLLECT_FUNC_PATTERN = Pattern.compile("\\b(SUM|COUNT|AVG|MAX|MIN)\\s*\\(([^()]*)\\)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Matches a field reference written as $name$.
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("\\$[^$]+\\$");

    private final String fieldNumber;

    private final boolean isReport;

    /**
     * 生成字段编码 -> 汇总方式
     */
    private final Map<String, String> aggregationMap = new HashMap<>(16);

    public CollectCalculateFunctionService(String fieldNumber, boolean isReport) {
        this.fieldNumber = fieldNumber;
        this.isReport = isReport;
    }

    /**
     * 清除当前字段此前生成的汇总字段（记录在其汇总方式中）
     */
    public void clearCollectCalculateFunc(CalculateFieldBo currentCalField, List<CalculateFieldBo> calculateFields) {
        // Removes every field whose number is a key of the current field's stored aggregation map;
        // other fields are kept.
        Set<String> genNumbers = currentCalField.getAggregationMap().keySet();
        calculateFields.removeIf(field -> genNumbers.contains(field.getFieldNumber()));
    }

    /**
     * 把运行表达式中的汇总函数换成生成的字段；汇总函数未引用字段或相互嵌套时返回false并写入原因
     */
    public boolean handleCollectCalculateFunc(Map<String, Object> exprMap, List<CalculateFieldBo> newGenCalculateFields,
            StringBuilder errorMsg) {
        // runExpr is read as a String and written back to the map only when the whole rewrite
        // succeeds.
        Matcher matcher = COLLECT_FUNC_PATTERN.matcher((String) exprMap.get("runExpr"));
        StringBuilder runExpr = new StringBuilder();
        while (matcher.find()) {
            String arg = matcher.group(2).trim();
            // An argument with no $field$ reference, e.g. SUM(1), stops processing and reports the
            // call text.
            if (!FIELD_PATTERN.matcher(arg).find()) {
                errorMsg.append(String.format(Locale.ROOT, ResManager.loadKDString("汇总函数%s须引用字段。",
                        "CollectCalculateFunctionService_0", "hrmp-hrptmc-business"), matcher.group()));
                return false;
            }
            String aggregation = matcher.group(1).toLowerCase(Locale.ROOT);
            // Numbers are owner_aggregation plus one more than the list size. For example, owner f
            // with SUM($a$)+AVG($b$) on an empty list gives f_sum1 and f_avg2, and the expression
            // becomes $f_sum1$+$f_avg2$.
            String genNumber = fieldNumber + "_" + aggregation + (newGenCalculateFields.size() + 1);
            CalculateFieldBo genField = new CalculateFieldBo(new LocaleString(matcher.group()), genNumber);
            genField.setExpr(arg);
            genField.setViewExpr(arg);
            genField.setCalMethod("normal");
            genField.setSource(isReport ? "report" : "anobj");
            // count results are long; every other aggregation is decimal.
            genField.setValueType("count".equals(aggregation) ? DataTypeEnum.LONG.getDataTypeKey() : DataTypeEnum.BIGDECIMAL.getDataTypeKey());
            genField.setControlType(CalculateFieldService.getInstance().getControlTypeByValueType(genField.getValueType()));
            genField.setSelected(true);
            genField.setHideField(true);
            newGenCalculateFields.add(genField);
            aggregationMap.put(genNumber, aggregation);
            // quoteReplacement keeps the $ signs literal instead of letting them be read as group
            // references.
            matcher.appendReplacement(runExpr, Matcher.quoteReplacement("$" + genNumber + "$"));
        }
        matcher.appendTail(runExpr);
        // The pattern only matches calls without inner parentheses, so SUM(MAX($a$)) first becomes
        // SUM($f_max1$). Any call still matching after the rewrite means nesting, and the rewrite
        // fails. Fields generated before the failure remain in the list and the map.
        if (COLLECT_FUNC_PATTERN.matcher(runExpr).find()) {
            errorMsg.append(ResManager.loadKDString("汇总函数不能嵌套。", "CollectCalculateFunctionService_1", "hrmp-hrptmc-business"));
            return false;
        }
        exprMap.put("runExpr", runExpr.toString());
        return true;
    }

    public Map<String, String> getAggregationMap() {
        return aggregationMap;
    }
}
