/*
 * Builds the parameters of the modal calculated-field form and opens it on a given view. Adding
 * and editing share getShowParameter, which turns query fields and count fields into one JSON list
 * of maps with the same keys, and passes calculated fields and preset indexes as JSON. Editing
 * then adds the field being edited before the form is shown. The close callback passed in is set
 * on the parameter, so the caller gets the dialog's result through it.
 */
package kd.hr.hrptmc.formplugin.web.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;

/**
 * 打开计算字段弹窗（hrptmc_calculatefield）：可引用的查询字段与计数字段、计算字段、预置指标与隐藏字段
 */
public class CalculateFieldPageUtil {

    private static final String FORM_CALCULATE_FIELD = "hrptmc_calculatefield";

    /**
     * Only static helpers are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private CalculateFieldPageUtil() {
    }

    public static void showFormForAddNew(IFormView view, boolean isReport, long anObjId, List<QueryFieldBo> queryFieldBos,
            List<CalculateFieldBo> calFieldBos, List<PreIndexBo> preIndexBos, List<Map<String, String>> dimCountFields,
            Set<String> hideFieldAliasSet, CloseCallBack closeCallBack) {
        view.showForm(getShowParameter(isReport, anObjId, queryFieldBos, calFieldBos, preIndexBos, dimCountFields, hideFieldAliasSet, closeCallBack));
    }

    /**
     * 编辑时另传当前计算字段
     */
    public static void showFormForEdit(IFormView view, boolean isReport, long anObjId, CalculateFieldBo currentCalField,
            List<QueryFieldBo> queryFieldBos, List<CalculateFieldBo> calFieldBos, List<PreIndexBo> preIndexBos,
            List<Map<String, String>> dimCountFields, Set<String> hideFieldAliasSet, CloseCallBack closeCallBack) {
        FormShowParameter parameter = getShowParameter(isReport, anObjId, queryFieldBos, calFieldBos, preIndexBos, dimCountFields,
                hideFieldAliasSet, closeCallBack);
        // Only the edit path sets currentCalField; the add path leaves the key out entirely.
        parameter.setCustomParam("currentCalField", SerializationUtils.toJsonString(currentCalField));
        view.showForm(parameter);
    }

    /**
     * 计算字段弹窗的参数（查询字段与计数字段按字段别名引用，$别名$）
     */
    public static FormShowParameter getShowParameter(boolean isReport, long anObjId, List<QueryFieldBo> queryFieldBos,
            List<CalculateFieldBo> calFieldBos, List<PreIndexBo> preIndexBos, List<Map<String, String>> dimCountFields,
            Set<String> hideFieldAliasSet, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_CALCULATE_FIELD);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("isReport", isReport);
        // The analysis object id is passed as a string, e.g. 1001 becomes "1001".
        parameter.setCustomParam("anobj", String.valueOf(anObjId));
        // Both lists must be non-null, since their sizes are read here to size the combined list.
        List<Map<String, Object>> fields = new ArrayList<>(queryFieldBos.size() + dimCountFields.size());
        for (QueryFieldBo queryFieldBo : queryFieldBos) {
            Map<String, Object> field = new HashMap<>(8);
            // fieldNumber holds the alias rather than the field number, so every entry is keyed
            // the way formulas refer to a field.
            field.put("fieldNumber", queryFieldBo.getFieldAlias());
            field.put("fieldName", queryFieldBo.getFieldName());
            field.put("valueType", queryFieldBo.getValueType());
            field.put("controlType", queryFieldBo.getControlType());
            fields.add(field);
        }
        // Count fields arrive as string maps: a missing key yields null, and these entries get no
        // controlType.
        for (Map<String, String> dimCountField : dimCountFields) {
            Map<String, Object> field = new HashMap<>(8);
            field.put("fieldNumber", dimCountField.get("fieldAlias"));
            field.put("fieldName", dimCountField.get("fieldName"));
            field.put("valueType", dimCountField.get("valueType"));
            fields.add(field);
        }
        parameter.setCustomParam("fields", SerializationUtils.toJsonString(fields));
        parameter.setCustomParam("calculateFields", SerializationUtils.toJsonString(calFieldBos));
        parameter.setCustomParam("preIndexes", SerializationUtils.toJsonString(preIndexBos));
        // Unlike the other lists, the hidden aliases go in as a plain list copy, not as a JSON
        // string.
        parameter.setCustomParam("hideFields", new ArrayList<>(hideFieldAliasSet));
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
