/*
 * Stand-in for the HR base platform's function editor page (a calculated field's expression): the
 * editor shows the fields an expression may use, its text is the form's "expr" field, fields are
 * written $number$, and a trial run goes through the function execution service.
 */
package kd.hr.hbp.formplugin.web.function;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.common.util.HRStringUtils;

public class ReportFunctionSubPagePlugin extends AbstractFormPlugin {

    private static final Pattern FUNCTION_CALL = Pattern.compile("[A-Za-z_]\\w*\\s*\\(");

    private static final Pattern QUOTED = Pattern.compile("\"[^\"]*\"");

    /** Set when the page was confirmed, so closing it needs no question. */
    protected boolean closeConfirmStatus;

    /**
     * Shows the editor in the flex with its fields (maps with fieldNumber, fieldName, valueType,
     * baseDataNum), the service that runs expressions and the initial text; the fields are cached
     * by number under "fieldMapKey".
     */
    protected void initFuncPageView(String flexKey, List<Map<String, Object>> fields, String executeService, String expr) {
        Map<String, Map<String, Object>> fieldMap = new LinkedHashMap<>();
        fields.forEach(field -> fieldMap.put((String) field.get("fieldNumber"), field));
        getPageCache().put("fieldMapKey", SerializationUtils.toJsonString(fieldMap));
        Map<String, Object> editor = new HashMap<>();
        editor.put("fields", fields);
        editor.put("executeService", executeService);
        editor.put("expr", expr);
        this.<CustomControl>getControl(flexKey).setData(editor);
    }

    /**
     * Parses the editor's text: expr and runExpr (the text), viewExpr (as typed), displayExpr
     * (fields by name), isUseFunc and refFieldNums. A field the editor doesn't offer gives null and
     * the reason.
     */
    protected Map<String, Object> parseFunctionExpr(StringBuilder errorMsg) {
        String viewExpr = HRStringUtils.defaultString((String) getModel().getValue("expr"));
        String expr = viewExpr.trim();
        Map<String, String> variables = new LinkedHashMap<>();
        String source = ReportFunctionExecuteService.translate(expr, variables);
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> fieldMap = SerializationUtils.fromJsonString(getPageCache().get("fieldMapKey"), Map.class);
        String displayExpr = expr;
        for (String fieldNumber : variables.keySet()) {
            Map<String, Object> field = fieldMap.get(fieldNumber);
            if (field == null) {
                errorMsg.append(String.format(Locale.ROOT, ResManager.loadKDString("字段%s不存在。", "ReportFunctionSubPagePlugin_0",
                        "hrmp-hbp-formplugin"), fieldNumber));
                return null;
            }
            Object name = field.get("fieldName");
            String nameText = name instanceof Map ? (String) ((Map<?, ?>) name).get(RequestContext.get().getLang().name()) : String.valueOf(name);
            displayExpr = displayExpr.replace("$" + fieldNumber + "$", "[" + nameText + "]");
        }
        Map<String, Object> exprMap = new HashMap<>();
        exprMap.put("expr", expr);
        exprMap.put("runExpr", expr);
        exprMap.put("viewExpr", viewExpr);
        exprMap.put("displayExpr", displayExpr);
        exprMap.put("isUseFunc", FUNCTION_CALL.matcher(QUOTED.matcher(source).replaceAll("")).find());
        exprMap.put("refFieldNums", variables.keySet());
        return exprMap;
    }

    /** Runs the expression on the given field values; an error gives null and its reason. */
    protected Object preExecuteExpr(String expr, Map<String, Object> values, StringBuilder errorMsg) {
        try {
            return ReportFunctionExecuteService.getInstance().execute(expr, values);
        } catch (RuntimeException e) {
            errorMsg.append(String.format(Locale.ROOT, ResManager.loadKDString("表达式有误：%s", "ReportFunctionSubPagePlugin_1",
                    "hrmp-hbp-formplugin"), e.getMessage()));
            return null;
        }
    }
}
