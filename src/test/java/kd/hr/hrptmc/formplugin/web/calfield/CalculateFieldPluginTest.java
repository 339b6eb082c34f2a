/*
 * Drives the calculated-field dialog through Runner with a script holding the form id and the
 * params the dialog reads, then fills in name, number and expression and runs ok. When the dialog
 * accepts, it returns the whole list of calculated fields as JSON, which confirm parses. When it
 * refuses, it returns nothing and emits a tip event that is read through Host.drain. The tests
 * cover a plain new field, each refusal tip, an aggregate formula split into generated fields, an
 * edit within a reference diamond and a refused cycle.
 */
package kd.hr.hrptmc.formplugin.web.calfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * The calculated-field dialog of a report (hrptmc_calculatefield), driven as the runner does.
 */
class CalculateFieldPluginTest {

    /**
     * Two query fields: salary of integer type and empname of string type, which formulas
     * reference as $salary$ and $empname$.
     */
    private static final String FIELDS = "[{\"fieldNumber\":\"salary\",\"fieldName\":{\"zh_CN\":\"基本工资\"},\"valueType\":\"integer\"},"
            + "{\"fieldNumber\":\"empname\",\"fieldName\":{\"zh_CN\":\"姓名\"},\"valueType\":\"string\"}]";

    /** A calculated field of the report as the designer keeps it. */
    private static String calField(String number, int index, int order, String expr, String... refs) {
        // Each ref becomes a refCalculateFields entry holding only its fieldNumber, with a comma
        // before every entry after the first.
        StringBuilder refFields = new StringBuilder();
        for (String ref : refs) {
            refFields.append(refFields.length() == 0 ? "" : ",").append("{\"fieldNumber\":\"").append(ref).append("\"}");
        }
        // The display name is the number in upper case, e.g. a gives A, which is the name the
        // cycle tip shows.
        return "{\"fieldNumber\":\"" + number + "\",\"fieldName\":{\"zh_CN\":\"" + number.toUpperCase() + "\"},\"expr\":\"" + expr
                + "\",\"valueType\":\"bigdecimal\",\"index\":" + index + ",\"order\":" + order
                + ",\"calMethod\":\"normal\",\"source\":\"report\",\"selected\":true,\"refCalculateFields\":[" + refFields + "]}";
    }

    private static HostView open(String calculateFields, String currentCalField) {
        JSONObject params = new JSONObject();
        params.put("isReport", true);
        params.put("fields", FIELDS);
        params.put("calculateFields", calculateFields);
        // A null currentCalField opens the dialog for a new field.
        params.put("currentCalField", currentCalField);
        params.put("preIndexes", "[{\"fieldNumber\":\"headcount\",\"fieldName\":{\"zh_CN\":\"人数\"},\"valueType\":\"integer\"}]");
        JSONObject script = new JSONObject();
        script.put("form", "hrptmc_calculatefield");
        script.put("params", params);
        return Runner.open(script);
    }

    /** Names, numbers and types the new field, runs "ok" and gives the returned list (null when refused). */
    private static List<CalculateFieldBo> confirm(HostView view, String name, String number, String expr) {
        view.getModel().setValue("name", name);
        view.getModel().setValue("number", number);
        view.getModel().setValue("expr", expr);
        view.invokeOperation("ok");
        return view.getReturnData() == null ? null : JSON.parseArray((String) view.getReturnData(), CalculateFieldBo.class);
    }

    @Test
    void aNewFieldIsReturnedWithTheOthersByIndex() {
        HostView view = open("[" + calField("allowance", 0, 1, "$salary$ * 0.1") + "]", null);
        List<CalculateFieldBo> fields = confirm(view, "双倍工资", "double_salary", "$salary$ * 2");
        assertEquals(List.of("allowance", "double_salary"), fields.stream().map(CalculateFieldBo::getFieldNumber).collect(java.util.stream.Collectors.toList()));
        CalculateFieldBo field = fields.get(1);
        // Only salary is referenced, so it is the only entity field, and the display expression
        // replaces $salary$ with that field's name in brackets.
        assertEquals(List.of("salary"), field.getRefEntityFields());
        assertEquals("normal", field.getCalMethod());
        assertEquals("bigdecimal", field.getValueType());
        assertEquals("[基本工资] * 2", field.getDisplayExpr());
        // The new field takes index 1, after the existing field's 0, with order 0.
        assertEquals(1, field.getIndex());
        assertEquals(0, field.getOrder());
    }

    @Test
    void badInputIsRefusedWithItsTip() {
        // Each input fails one check: a blank expression, a number equal to salary apart from
        // case, the name that empname has, a character outside letters, digits and underscore, a
        // leading digit, a string-typed reference, and an unknown field.
        Map<String, String[]> cases = Map.of(
                "表达式不能为空。", new String[] {"奖金", "bonus", " "},
                "编码已存在，请修改。", new String[] {"奖金", "SALARY", "$salary$"},
                "名称已存在，请修改。", new String[] {"姓名", "bonus", "$salary$"},
                "编码禁止以kdhr_开头，仅支持英文大小写、数字与下划线，不区分大小写。", new String[] {"奖金", "bonus-1", "$salary$"},
                "请修改编码，不能以数字开头。", new String[] {"奖金", "1bonus", "$salary$"},
                "仅支持创建指标类型字段，请修改后重试。", new String[] {"奖金", "bonus", "$empname$"},
                "字段nosuch不存在。", new String[] {"奖金", "bonus", "$nosuch$ + 1"});
        cases.forEach((tip, input) -> {
            HostView view = open("[]", null);
            // Draining first drops the events from opening, so only the tips from this confirm are
            // checked.
            Host.drain();
            assertNull(confirm(view, input[0], input[1], input[2]), tip);
            assertTrue(Host.drain().contains("{\"event\":\"tip\",\"message\":\"" + tip + "\"}"), tip);
        });
    }

    @Test
    void anAggregateGivesASummaryFieldOverAGeneratedOne() {
        HostView view = open("[]", null);
        // Each aggregate call becomes a generated field named after the new number, the function
        // and its position: SUM comes first, giving avg_salary_sum1, and COUNT second, giving
        // avg_salary_count2.
        List<CalculateFieldBo> fields = confirm(view, "人均工资", "avg_salary", "SUM($salary$) / COUNT($empname$)");
        CalculateFieldBo field = fields.stream().filter(bo -> "avg_salary".equals(bo.getFieldNumber())).findFirst().get();
        assertEquals("summary", field.getCalMethod());
        assertEquals("$avg_salary_sum1$ / $avg_salary_count2$", field.getExpr());
        assertEquals(Map.of("avg_salary_sum1", "sum", "avg_salary_count2", "count"), field.getAggregationMap());
        // The list holds the new field and its two generated fields.
        assertEquals(3, fields.size());
        assertTrue(fields.stream().anyMatch(bo -> "avg_salary_sum1".equals(bo.getFieldNumber()) && "$salary$".equals(bo.getExpr())));
    }

    @Test
    void editingTheSharedFieldOfADiamondPasses() {
        // b references a, and c references both a and b.
        HostView view = open("[" + calField("a", 0, 1, "$salary$") + "," + calField("b", 1, 2, "$a$ * 2", "a") + ","
                + calField("c", 2, 3, "$a$ + $b$", "a", "b") + "]", calField("a", 0, 1, "$salary$"));
        List<CalculateFieldBo> fields = confirm(view, "A", "a", "$salary$ + 1");
        assertEquals(3, fields.size());
        // After a is edited, each field's order stays above the order of the fields it references.
        assertTrue(fields.get(1).getOrder() > fields.get(0).getOrder());
        assertTrue(fields.get(2).getOrder() > fields.get(1).getOrder());
    }

    @Test
    void aReferenceCycleIsRefused() {
        HostView view = open("[" + calField("a", 0, 1, "$salary$") + "," + calField("b", 1, 2, "$a$ + 1", "a") + "]",
                calField("a", 0, 1, "$salary$"));
        Host.drain();
        // a would reference b, which already references a, so the tip lists the path by display
        // name.
        assertNull(confirm(view, "A", "a", "$b$ * 2"));
        assertTrue(Host.drain().contains("{\"event\":\"tip\",\"message\":\"[A, B, A]存在循环计算，请修改后重试。\"}"));
    }
}
