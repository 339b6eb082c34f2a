/*
 * Lets row style rules use formulas that are stored as hidden report calculated fields.
 * showStyleFormulaPage opens the calculated-field dialog and caches the number of the formula
 * being edited. closeCallBackStyleFormula uses that number to pick the formula out of the returned
 * list, caches it under styleCalFields and sends its expression to the designer control.
 * setStyleCalFieldsToReportCalFields later copies into the report only the cached formulas that
 * style rules reference.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.util.CalculateFieldPageUtil;

/**
 * 样式公式：行样式规则的值可以是公式，公式在计算字段弹窗（不显示表头，自动编码）中编辑，保存为隐藏的报表计算字段。
 * 编辑中的公式字段缓存于页面（styleCalFields），设置行样式时其中被规则引用的加入报表计算字段
 */
public class RptStyleFormulaUtil {

    /**
     * Page-cache key for the JSON list of formula fields edited on this page.
     */
    private static final String STYLE_CAL_FIELDS = "styleCalFields";

    /**
     * Page-cache key for the number of the formula being edited. It is set when the dialog opens
     * and read when it closes.
     */
    private static final String STYLE_FORMULA_NUMBER = "styleFormulaNumber";

    private static final String STYLE_CAL_FIELD_PREFIX = "stylecal_";

    private RptStyleFormulaUtil() {
    }

    /**
     * For each style rule whose r.t is "1", sets the rule's display name to the locale name of the
     * calculated field with the matching number. Rules with no match keep their old name. Only
     * anObjCalFieldBos is searched.
     */
    @SuppressWarnings("unchecked")
    public static void updateStyleFormulaDisplayName(List<RowFieldInfo> rows, Map<String, Object> calFieldData) {
        List<CalculateFieldBo> calFields = (List<CalculateFieldBo>) calFieldData.get("anObjCalFieldBos");
        FieldInfoUtil.getAllRowFields(rows).forEach(field -> {
            if (field.getStyleMaps() == null) {
                return;
            }
            for (ReportStyleMapInfo styleMap : field.getStyleMaps()) {
                if (styleMap.getR() != null && "1".equals(styleMap.getR().getT())) {
                    calFields.stream().filter(bo -> bo.getFieldNumber().equals(styleMap.getR().getV())).findFirst()
                            .ifPresent(bo -> styleMap.getR().setN(bo.getFieldName().getLocaleValue()));
                }
            }
        });
    }

    /**
     * 打开公式编辑：新建时自动编码，编辑时传当前公式字段
     *
     * @param args JSON：calFieldNumber 编辑的公式字段编码（新建时为空）
     * @param calFieldData 计算字段信息（RptAnObjUtil.collectCalFieldInfo）
     */
    @SuppressWarnings("unchecked")
    public static void showStyleFormulaPage(String args, Map<String, Object> calFieldData, AbstractFormPlugin plugin) {
        // Null args means a new formula; otherwise the JSON may carry the calFieldNumber of the
        // formula to edit.
        String calFieldNumber = args == null ? null : JSON.parseObject(args).getString("calFieldNumber");
        List<CalculateFieldBo> calFields = (List<CalculateFieldBo>) calFieldData.get("anObjCalFieldBos");
        // addAll changes the list held inside calFieldData, so the dialog can also show and
        // reference cached formulas that have not been saved yet.
        calFields.addAll(getStyleCalFields(plugin));
        // Example: an empty number gives "stylecal_" plus a new long id. An existing number is
        // reused, so editing replaces the formula instead of adding one.
        String generateNumber = HRStringUtils.isEmpty(calFieldNumber) ? STYLE_CAL_FIELD_PREFIX + ID.genLongId() : calFieldNumber;
        // The close callback depends on this cached number to find the edited formula.
        plugin.getPageCache().put(STYLE_FORMULA_NUMBER, generateNumber);
        // The callback key "style_cal_callBack" must match the plugin's close handler.
        FormShowParameter parameter = CalculateFieldPageUtil.getShowParameter(true, (Long) calFieldData.get("anObjId"),
                (List<QueryFieldBo>) calFieldData.get("queryFieldBos"), calFields, new ArrayList<>(),
                (List<Map<String, String>>) calFieldData.get("dimCountFields"), (Set<String>) calFieldData.get("hideFieldAliasSet"),
                new CloseCallBack(plugin, "style_cal_callBack"));
        parameter.setCustomParam("hideHead", true);
        parameter.setCustomParam("hideCalField", true);
        parameter.setCustomParam("generateNumber", generateNumber);
        // When editing, the field with this number, whether a base field or a cached one, is sent
        // as currentCalField. A new number matches nothing.
        calFields.stream().filter(field -> generateNumber.equals(field.getFieldNumber())).findFirst()
                .ifPresent(field -> parameter.setCustomParam("currentCalField", SerializationUtils.toJsonString(field)));
        plugin.getView().showForm(parameter);
    }

    /**
     * 公式编辑返回（报表计算字段列表）：缓存其中的公式字段，把公式发给报表设计控件
     */
    public static void closeCallBackStyleFormula(String returnData, AbstractFormPlugin plugin, CustomControl customControl) {
        if (HRStringUtils.isEmpty(returnData)) {
            return;
        }
        String number = plugin.getPageCache().get(STYLE_FORMULA_NUMBER);
        List<CalculateFieldBo> styleCalFields = getStyleCalFields(plugin);
        // The dialog returns the whole calculated-field list; only the entry with the cached
        // number is the edited formula.
        CalculateFieldBo formula = SerializationUtils.fromJsonStringToList(returnData, CalculateFieldBo.class).stream()
                .filter(field -> field.getFieldNumber().equals(number)).findFirst().orElse(null);
        if (formula == null) {
            return;
        }
        // Replacing by number keeps one cache entry per formula, even when the same formula is
        // edited twice.
        styleCalFields.removeIf(field -> field.getFieldNumber().equals(number));
        styleCalFields.add(formula);
        plugin.getPageCache().put(STYLE_CAL_FIELDS, SerializationUtils.toJsonString(styleCalFields));
        Map<String, Object> dataMap = new HashMap<>(8);
        dataMap.put("method", "setStyleFormula");
        dataMap.put("calFieldNumber", formula.getFieldNumber());
        dataMap.put("viewExpr", formula.getViewExpr());
        // A fresh timestamp makes consecutive payloads differ, even for identical formulas.
        dataMap.put("time", new Date());
        customControl.setData(dataMap);
    }

    /**
     * 行样式规则引用的公式字段加入报表计算字段
     */
    public static void setStyleCalFieldsToReportCalFields(AnObjDetailInfo anObjDetailInfo, ReportManageConfigInfo reportManageConfigInfo,
            RowStyleInfo rowStyleInfo, AbstractFormPlugin plugin) {
        Set<String> refNumbers = new HashSet<>(16);
        if (rowStyleInfo.getFieldStyleMap() != null) {
            rowStyleInfo.getFieldStyleMap().values().forEach(styleMaps -> styleMaps.stream()
                    .filter(styleMap -> styleMap.getR() != null && "1".equals(styleMap.getR().getT()))
                    .forEach(styleMap -> refNumbers.add(styleMap.getR().getV())));
        }
        for (CalculateFieldBo styleCalField : getStyleCalFields(plugin)) {
            if (refNumbers.contains(styleCalField.getFieldNumber())) {
                // Removing first keeps one report field per number, so a re-edited formula
                // replaces its earlier copy. Cached formulas that no rule references are not
                // added.
                anObjDetailInfo.getReportCalFields().removeIf(field -> field.getFieldNumber().equals(styleCalField.getFieldNumber()));
                anObjDetailInfo.getReportCalFields().add(styleCalField);
            }
        }
    }

    public static void removeStyleFormulaCache(AbstractFormPlugin plugin) {
        plugin.getPageCache().remove(STYLE_CAL_FIELDS);
        plugin.getPageCache().remove(STYLE_FORMULA_NUMBER);
    }

    private static List<CalculateFieldBo> getStyleCalFields(AbstractFormPlugin plugin) {
        String styleCalFields = plugin.getPageCache().get(STYLE_CAL_FIELDS);
        // Returns a new list on each call, so changes persist only when written back to the cache.
        return styleCalFields == null ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(styleCalFields, CalculateFieldBo.class);
    }
}
