/*
 * Stand-in for the HR base platform's report function execution service: it evaluates a
 * calculated-field expression, whose fields are written $number$, with Apache Commons JEXL; the
 * aggregate functions are known by name (Functions).
 * translate is the one place where an expression becomes JEXL source.
 */
package kd.hr.hbp.business.function.service;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class ReportFunctionExecuteService {

    private static final ReportFunctionExecuteService INSTANCE = new ReportFunctionExecuteService();

    static {
        // JEXL logs through commons-logging: java.util.logging, as the host stand-in's logs do.
        if (System.getProperty("org.apache.commons.logging.LogFactory") == null) {
            System.setProperty("org.apache.commons.logging.LogFactory", "org.apache.commons.logging.impl.LogFactoryImpl");
        }
    }

    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).cache(256)
            .namespaces(Collections.singletonMap(null, Functions.class))
            .permissions(JexlPermissions.RESTRICTED.compose(Functions.class.getPackage().getName() + ".*")).create();

    public static ReportFunctionExecuteService getInstance() {
        return INSTANCE;
    }

    /**
     * Evaluates the expression; params holds the value of each field by its number (the text
     * between the dollar signs). A field without a value counts as null.
     */
    public Object execute(String expr, Map<String, Object> params) {
        Map<String, String> variables = new LinkedHashMap<>();
        String source = translate(expr, variables);
        MapContext context = new MapContext();
        variables.forEach((field, variable) -> {
            Object value = params == null ? null : params.get(field);
            context.set(variable, value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value);
        });
        return JEXL.createExpression(source).evaluate(context);
    }

    /**
     * Turns an expression into JEXL source: each $number$ outside double quotes becomes a variable,
     * recorded in variables (field number → variable name; a field used twice has one variable).
     */
    public static String translate(String expr, Map<String, String> variables) {
        StringBuilder source = new StringBuilder(expr.length());
        boolean quoted = false;
        for (int i = 0; i < expr.length(); i++) {
            char chr = expr.charAt(i);
            int end = chr == '$' && !quoted ? expr.indexOf('$', i + 1) : -1;
            if (end > i + 1) {
                String field = expr.substring(i + 1, end);
                source.append(variables.computeIfAbsent(field, key -> "_f" + variables.size()));
                i = end;
                continue;
            }
            if (chr == '"') {
                quoted = !quoted;
            }
            source.append(chr);
        }
        return source.toString();
    }

    /**
     * The functions an expression may call without a prefix: the aggregates of the function
     * editor, over the one row's value that an expression sees (a trial run of a calculated field).
     */
    public static final class Functions {

        private Functions() {
        }

        public static Object SUM(Object value) {
            return value;
        }

        public static Object AVG(Object value) {
            return value;
        }

        public static Object MAX(Object value) {
            return value;
        }

        public static Object MIN(Object value) {
            return value;
        }

        public static int COUNT(Object value) {
            return value == null ? 0 : 1;
        }
    }
}
