package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

public class DrillingUtil {

    private static void replaceField(ReportManageConfigInfo reportManageConfigInfo,
        BiConsumer<Object, String> consumer) {
        DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
        // Does nothing when there is no drilling info or its replace map is null or empty.
        if (null == drillingInfo || drillingInfo.getReplaceMap() == null || drillingInfo.getReplaceMap().isEmpty()) {
            return;
        }
        // 指标map
        Map<String, Object> queryFieldMap = getQueryFieldMap(reportManageConfigInfo);
        // replaceMap<key:原始路径字段，value:替换路径字段>
        for (Map.Entry<String, String> entry : drillingInfo.getReplaceMap().entrySet()) {
            String fieldKey = FieldInfoUtil.getNumber(entry.getValue());
            // 原始路径与替换路径字段一样，不处理
            if (fieldKey.equals(FieldInfoUtil.getNumber(entry.getKey()))) {
                continue;
            }
            // The object is null when the replacement is not in the field map. The callbacks act
            // only on QueryFieldBo or CalculateFieldBo instances, so such entries leave the target
            // untouched.
            Object queryFieldBo = queryFieldMap.get(fieldKey);
            // The callback receives the original key, because that is what the target lists still
            // hold.
            consumer.accept(queryFieldBo, entry.getKey());
        }
    }

    /**
     * 替换钻取替换字段
     * 
     * @param reportManageConfigInfo 报表配置信息
     * @param headList 表头信息
     * @param styleMap 单元格样式map
     */
    public static void replaceDrilling(ReportManageConfigInfo reportManageConfigInfo,
        List<ReportHeadRowInfo> headList, Map<String, List<ReportStyleMapInfo>> styleMap) {
        replaceField(reportManageConfigInfo, (obj, replacedField) -> {
            for (int i = 0; i < headList.size(); i++) {
                // Only leaf headers are matched against the original key; a header with children
                // is never replaced itself.
                if (CollectionUtils.isEmpty(headList.get(i).getChildren())) {
                    if (replacedField.equals(headList.get(i).getCodeAlias())) {
                        // A query field supplies its field alias as the new code and a calculated
                        // field supplies its field number, matching how getQueryFieldMap keys
                        // them.
                        if (obj instanceof QueryFieldBo) {
                            QueryFieldBo queryFieldBo = (QueryFieldBo)obj;
                            headList.set(i, getReportHeadRowInfo(replacedField, reportManageConfigInfo, styleMap,
                                queryFieldBo.getFieldAlias(), queryFieldBo.getValueType(),
                                queryFieldBo.getFieldName().getLocaleValue()));
                        }
                        if (obj instanceof CalculateFieldBo) {
                            CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                            headList.set(i,
                                getReportHeadRowInfo(replacedField, reportManageConfigInfo, styleMap,
                                    calculateFieldBo.getFieldNumber(), calculateFieldBo.getValueType(),
                                    calculateFieldBo.getFieldName().getLocaleValue()));
                        }
                    }
                } else {
                    // 递归替换
                    replaceDrilling(reportManageConfigInfo, headList.get(i).getChildren(), styleMap);
                }
            }
        });
    }

    /**
     * 替换钻取替换字段
     * 
     * @param reportManageConfigInfo 报表配置信息
     * @param rowFieldList 行字段信息
     */
    public static void replaceDrillingField(ReportManageConfigInfo reportManageConfigInfo,
        List<ReportField> rowFieldList) {
        replaceField(reportManageConfigInfo, (obj, replacedField) -> {
            if (obj instanceof QueryFieldBo) {
                QueryFieldBo queryFieldBo = (QueryFieldBo)obj;
                // The converted field is built once per entry and then written into each slot
                // whose unique key equals the original key.
                EntityPropField entityPropField = TransformUtil.queryFieldBo2EntityPropField(queryFieldBo);
                for (int i = 0; i < rowFieldList.size(); i++) {
                    if (replacedField.equals(rowFieldList.get(i).getUniqueKey())) {
                        // 后缀用于区分源路径字段、替换路径字段、路径字段
                        String suffix = getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                        // The new unique key is the converted key plus the separator and suffix,
                        // so a replaced field stays distinct from the same field appearing
                        // elsewhere on a path.
                        entityPropField.setUniqueKey(entityPropField.getUniqueKey() + "\u03b6" + suffix);
                        rowFieldList.set(i, entityPropField);
                    }
                }
            }
            if (obj instanceof CalculateFieldBo) {
                CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                // Calculated fields are converted the same way, with null passed as the first
                // argument.
                ReportField reportField = TransformUtil.calculateFieldBo2ReportField(null, calculateFieldBo);
                for (int i = 0; i < rowFieldList.size(); i++) {
                    if (replacedField.equals(rowFieldList.get(i).getUniqueKey())) {
                        // 后缀用于区分源路径字段、替换路径字段、路径字段
                        String suffix = getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                        reportField.setUniqueKey(reportField.getUniqueKey() + "\u03b6" + suffix);
                        rowFieldList.set(i, reportField);
                    }
                }
            }
        });
    }

    /**
     * 替换钻取替换字段小计字段
     * 
     * @param reportManageConfigInfo 报表配置信息
     * @param fields 字段（后台给前端的字段）
     */
    public static void replaceSubtotalFields(ReportManageConfigInfo reportManageConfigInfo,
        List<FieldInfo> fields) {
        DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
        if (null == drillingInfo || drillingInfo.getReplaceMap() == null || drillingInfo.getReplaceMap().isEmpty()) {
            return;
        }
        // 指标map
        Map<String, Object> queryFieldMap = getQueryFieldMap(reportManageConfigInfo);
        // replaceMap<key:原始钻取路径字段，value:替换路径字段>
        for (Map.Entry<String, String> entry : drillingInfo.getReplaceMap().entrySet()) {
            String fieldKey = FieldInfoUtil.getNumber(entry.getValue());
            // 原始路径与替换路径字段一样，不处理
            if (fieldKey.equals(FieldInfoUtil.getNumber(entry.getKey()))) {
                continue;
            }
            // Same lookup and skip rule as replaceField, but here the FieldInfo entries are edited
            // in place instead of being swapped out.
            Object obj = queryFieldMap.get(fieldKey);
            // 后缀用于区分源路径字段、替换路径字段、路径字段
            String suffix = getSuffix(entry.getKey(), reportManageConfigInfo.getDrillingDrl());
            if (obj instanceof QueryFieldBo) {
                QueryFieldBo queryFieldBo = (QueryFieldBo)obj;
                for (FieldInfo fieldInfo : fields) {
                    if (entry.getKey().equals(fieldInfo.getNumberAlias())) {
                        // The alias becomes the full replacement key, not just its number,
                        // followed by the separator and suffix. The data-source details are copied
                        // from the query field.
                        fieldInfo.setNumberAlias(entry.getValue() + "\u03b6" + suffix);
                        fieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
                        fieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
                        fieldInfo.setNumber(queryFieldBo.getFieldNumber());
                        fieldInfo.setComplexType(queryFieldBo.getComplexType());
                    }
                }
            }
            if (obj instanceof CalculateFieldBo) {
                CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                for (FieldInfo fieldInfo : fields) {
                    if (entry.getKey().equals(fieldInfo.getNumberAlias())) {
                        fieldInfo.setNumberAlias(entry.getValue() + "\u03b6" + suffix);
                        // A calculated field has no base data, entity or complex type, so those
                        // values are blanked to empty strings.
                        fieldInfo.setBaseDataNum("");
                        fieldInfo.setEntityNumber("");
                        fieldInfo.setNumber(calculateFieldBo.getFieldNumber());
                        fieldInfo.setComplexType("");
                    }
                }
            }
        }
    }

    /**
     * 获取钻取字段codeAlias后缀，区分源路径字段、替换路径字段、路径字段
     *
     * @param replacedField 已经替换过的钻取字段
     * @param drillingDrl 分组路径MAP
     * @return 后缀，未在路径中找到时为"0"
     */
    private static String getSuffix(String replacedField, Map<String, String> drillingDrl) {
        if (replacedField.contains("\u03b4")) {
            String number = FieldInfoUtil.getNumber(replacedField);
            for (String drillingPath : drillingDrl.values()) {
                String[] drillingFields = drillingPath.split(",");
                for (int i = 0; i < drillingFields.length; i++) {
                    if (number.equals(drillingFields[i])) {
                        // 后缀为分隔符之后的部分加上字段在路径中的下标
                        return replacedField.substring(replacedField.indexOf('\u03b4') + 1) + "_"
                                + i;
                    }
                }
            }
        }
        // Also returned when a separated key's number is on no path.
        return "0";
    }

    /**
     * 返回字段map，查询字段以fieldAlias为key，计算字段以fieldNumber为key
     *
     * @param reportManageConfigInfo 报表配置信息
     * @return 字段map
     */
    private static Map<String, Object> getQueryFieldMap(ReportManageConfigInfo reportManageConfigInfo) {
        // Query fields go in first and calculated fields after, so a calculated field whose number
        // equals a query field alias overwrites it. Within one list, a repeated key makes
        // Collectors.toMap throw IllegalStateException.
        Map<String, Object> queryFieldMap = new HashMap<>(16);
        List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
        if (!CollectionUtils.isEmpty(queryFields)) {
            queryFieldMap.putAll(
                queryFields.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, queryFieldBo -> {
                    return queryFieldBo;
                })));
        }
        List<CalculateFieldBo> anObjCalFields = reportManageConfigInfo.getAssignObj().getAnObjCalFields();
        if (!CollectionUtils.isEmpty(anObjCalFields)) {
            queryFieldMap.putAll(
                anObjCalFields.stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, anObjCalField -> {
                    return anObjCalField;
                })));
        }
        return queryFieldMap;
    }

    /**
     * 返回钻取字段number
     *
     * @param reportManageConfigInfo 报表配置信息
     * @return 钻取字段number
     */
    public static List<String> getDrillingField(ReportManageConfigInfo reportManageConfigInfo) {
        List<String> drillingField = new ArrayList<>();
        Map<String, String> drillingDrl = reportManageConfigInfo.getDrillingDrl();
        if (null == drillingDrl || drillingDrl.isEmpty()) {
            return drillingField;
        }
        for (String value : drillingDrl.values()) {
            if (StringUtils.isNotEmpty(value)) {
                // Each path contributes all of its fields except the last: path "a,b,c" adds a and
                // b. Removing the list's last element works because that element was just added
                // from this path, so a one-field path adds nothing.
                drillingField.addAll(Arrays.asList(value.split(",")));
                // 去掉路径中的最后一个字段
                drillingField.remove(drillingField.size() - 1);
            }
        }
        return drillingField;
    }

    /**
     * 判断当前字段是否为钻取字段
     *
     * @param field number
     * @param drillingDrl 分组路径
     * @return 是否为钻取字段
     */
    public static boolean isDrillingField(String field, Map<String, String> drillingDrl) {
        // This uses the map overload, which keeps every field of each path, the last included. For
        // path "a,b,c", field c counts here, although getDrillingField(config) leaves it out.
        List<String> drillingField = getDrillingField(drillingDrl);
        return drillingField.contains(field);
    }

    /**
     * 返回钻取字段number
     *
     * @param drillingDrl 分组路径
     * @return List<String> 钻取字段number
     */
    public static List<String> getDrillingField(Map<String, String> drillingDrl) {
        List<String> drillingField = new ArrayList<>();
        if (null == drillingDrl || drillingDrl.isEmpty()) {
            return drillingField;
        }
        for (String value : drillingDrl.values()) {
            if (StringUtils.isNotEmpty(value)) {
                // A field on several paths appears once per path, since duplicates are kept.
                drillingField.addAll(Arrays.asList(value.split(",")));
            }
        }
        return drillingField;
    }

    private static ReportHeadRowInfo getReportHeadRowInfo(String replacedField,
        ReportManageConfigInfo reportManageConfigInfo, Map<String, List<ReportStyleMapInfo>> styleMap, String code,
        String valueType, String fieldName) {
        // 后缀用于区分源路径字段、替换路径字段、路径字段
        String suffix = getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
        // The code alias is built the same way as the row field keys, so headers and fields stay
        // matched.
        String codeAlias = code + "\u03b6" + suffix;
        // Index-valued fields align right; all others align left.
        String align = TransformUtil.isIndex(valueType) ? "right" : "left";
        ReportHeadRowInfo webTabHeadRowInfo =
            ReportHeadUtils.getReportHeadRowInfo(code, codeAlias, fieldName, align, styleMap);
        // The drilling key keeps the original field, so the header can be traced back to the field
        // it replaced.
        webTabHeadRowInfo.setDrillingKey(replacedField);
        return webTabHeadRowInfo;
    }

}
