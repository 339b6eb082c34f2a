/*
 * Turns a calculated report result into the row objects that the report page renders. Each result
 * row becomes a map keyed by column position ("0", "1", ...), and every row also carries the
 * shared forward and reverse key maps under "keyMap" and "keyMapRe", which later steps read back
 * from the first row. getBody and getTreeBody build these maps; the tree form nests child rows
 * under "children" with path-like ids. formatBody then applies number formatting, the subtotal
 * handler adds totals, and bodyMap2Info converts every map into a ReportBodyRowInfo holding
 * display value, style key, base-data id and an organization drill flag. Style rules and
 * organization lookups are resolved only during that last conversion.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportStyleRuleService;
import kd.hr.hrptmc.business.repdesign.info.DataFormatInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;

/**
 * hr-hrptmc-formplugin
 * 报表主体信息构造类
 *
 */
public class ReportBodyUtils implements ReportManageConstants {

    private static final Log log = LogFactory.getLog(ReportBodyUtils.class);

    private static final String CHILDREN = "children";

    private static final String ADMINORGID = "adminOrgId";

    /**
     * Maps a round-method code from the data format to a RoundingMode. Only these three codes are
     * present, so any other code yields null here.
     */
    private static final Map<String, RoundingMode> ROUNDING_MAP = Maps.newHashMapWithExpectedSize(4);

    static {
        ROUNDING_MAP.put("roundup", RoundingMode.UP);
        ROUNDING_MAP.put("rounddown", RoundingMode.DOWN);
        ROUNDING_MAP.put("rounding", RoundingMode.HALF_UP);
    }


    /**
     * 获取报表结果信息
     *
     * @param reportResult         计算结果
     * @param reportQueryParamInfo 基本查询信息
     * @param keyList              字段列表
     * @return
     */
    public static List<ReportBodyRowInfo> getBody(ReportResult reportResult, ReportQueryParamInfo reportQueryParamInfo, List<String> keyList) {
        // Flat body pipeline: copy each result row by column position, format numbers, add
        // subtotals, replace administrative division ids with names, then convert. handleSubTotal
        // returns a list that replaces body, so the division step and the conversion also see the
        // subtotal rows.
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<Map<String, Object>> body = new ArrayList<>(16);
        // 结果集数据key排序
        RowMeta rowMeta = reportResult.getRowMeta();
        String[] fieldNames = rowMeta.getFieldNames();
        List<CalResult> calResultList = reportResult.getCalResultList();
        if (CollectionUtils.isNotEmpty(calResultList)) {
            log.info("resultSize:{}", calResultList.size());
        }
        // 结果数据
        Map<String, String> keyMap = getKeyMap(fieldNames);
        // Both maps are shared by reference across all rows. getKeyMap(List) and
        // getKeyMapReverse(List) later read them from the first row only.
        Map<String, String> keyMapReverse = getKeyMapReverse(fieldNames);
        if (CollectionUtils.isNotEmpty(calResultList)) {
            for (CalResult calResult : calResultList) {
                Row row = calResult.getRowData();
                Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
                for (int i = 0; i < fieldNames.length; i++) {
                    // Cells are stored under the column index as a string; for example, the third
                    // RowMeta field goes under "2". The rest of the class addresses cells only
                    // through these index keys.
                    resultMap.put(i + "", row.get(fieldNames[i]));
                }
                resultMap.put("keyMap", keyMap);
                resultMap.put("keyMapRe", keyMapReverse);
                body.add(resultMap);
            }
        }
        // 数据格式转换
        formatBody(reportManageConfigInfo, body, rowMeta);
        // 合计小计处理
        body = ReportSubTotalHandler.handleSubTotal(reportQueryParamInfo, body, rowMeta);
        handlerAdminDivision(body, reportQueryParamInfo);

        return bodyMap2Info(body, reportQueryParamInfo, keyList);
    }


    /**
     * 获取行键映射（行政组织长编码和原始ID字段除外）
     *
     * @param fieldNames 字段名数组
     * @return Map 键为数字索引，值为过滤后的字段名
     */
    public static Map<String, String> getKeyMap(String[] fieldNames) {
        // Columns for the administrative organization long number and original id are left out. In
        // bodyMap2Info their index therefore has no alias and the cell is never emitted, although
        // the value stays in the row map. The remaining indices keep their positions, so gaps can
        // occur: fields [a, LONG_NUMBER, b] give {"0":"a","2":"b"}.
        Map<String, String> keyMap = new HashMap<>(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            if ("ROW_FIELD_ADMIN_ORG_LONG_NUMBER".equals(fieldNames[i])
                    || "ROW_FIELD_ADMIN_ORG_ORIGINAL_ID".equals(fieldNames[i])) {
                continue;
            }
            keyMap.put(i + "", fieldNames[i]);
        }
        return keyMap;
    }

    /**
     * 获取反向键映射（字段名到索引，行政组织长编码和原始ID字段除外）
     *
     * @param fieldNames 字段名数组
     * @return Map 键为字段名，值为对应的数字索引
     */
    public static Map<String, String> getKeyMapReverse(String[] fieldNames) {
        // Mirror of the array-based getKeyMap: the same two columns are skipped, so both
        // directions cover exactly the same fields.
        Map<String, String> keyMapReverse = new HashMap<>(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            if ("ROW_FIELD_ADMIN_ORG_LONG_NUMBER".equals(fieldNames[i])
                    || "ROW_FIELD_ADMIN_ORG_ORIGINAL_ID".equals(fieldNames[i])) {
                continue;
            }
            keyMapReverse.put(fieldNames[i], i + "");
        }
        return keyMapReverse;
    }

    /**
     * 判断字段名是否为树形结构的特殊key
     *
     * @param key 字段名 排除 id,children,adminOrgId相关特殊key
     * @return true如果是树形key，否则false
     */
    private static boolean isTreeKey(String key) {
        // These three keys carry tree structure rather than a column index, so bodyMap2Info must
        // process them even though keyMap has no alias for them.
        return "id".equals(key) || CHILDREN.equals(key) || ADMINORGID.equals(key);
    }

    /**
     * 获取key顺序（从body第一行获取）
     *
     * @param body 数据行列表
     * @return Map 键为索引，值为字段名
     */
    public static Map<String, String> getKeyMap(List<Map<String, Object>> body) {
        // An empty body gives an empty map. A non-empty body whose first row lacks "keyMap" gives
        // null, which formatRows checks for before it falls back to RowMeta.
        if (CollectionUtils.isEmpty(body)) {
            return new HashMap<>(0);
        }
        return (Map<String, String>) body.get(0).get("keyMap");
    }

    /**
     * 获取key顺序（从RowMeta获取）
     *
     * @param rowMeta RowMeta对象
     * @return Map 键为索引，值为字段名
     */
    public static Map<String, String> getKeyMap(RowMeta rowMeta) {
        // Unlike the array overload, no column is excluded here, so every RowMeta field gets an
        // index.
        String[] fieldNames = rowMeta.getFieldNames();
        Map<String, String> keyMap = new HashMap<>(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            keyMap.put(i + "", fieldNames[i]);
        }
        return keyMap;
    }

    /**
     * 获取key顺序反向影射（从body第一行获取）
     *
     * @param body 数据行列表
     * @return Map 键为字段名，值为索引
     */
    public static Map<String, String> getKeyMapReverse(List<Map<String, Object>> body) {
        // Same contract as getKeyMap(List): an empty map for an empty body, and null if the first
        // row has no "keyMapRe".
        if (CollectionUtils.isEmpty(body)) {
            return new HashMap<>(0);
        }
        return (Map<String, String>) body.get(0).get("keyMapRe");
    }

    /**
     * 获取key顺序反向影射（从RowMeta获取）
     *
     * @param rowMeta RowMeta对象
     * @return Map 键为字段名，值为索引
     */
    public static Map<String, String> getKeyMapReverse(RowMeta rowMeta) {
        // Includes every field, unlike getKeyMapReverse(String[]).
        String[] fieldNames = rowMeta.getFieldNames();
        Map<String, String> keyMap = new HashMap<>(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            keyMap.put(fieldNames[i], i + "");
        }
        return keyMap;
    }

    private static void handlerAdminDivision(List<Map<String, Object>> body, ReportQueryParamInfo reportQueryParamInfo) {
        // Replaces administrative division ids in the configured row fields with display values,
        // in two passes. The first pass collects all distinct ids across rows, so only one batch
        // lookup goes to AdminDivisionUtils. The second pass overwrites each cell in place, and a
        // cell whose value is absent from the returned map becomes null. Only getBody calls this,
        // so tree bodies keep raw ids.
        List<RowFieldInfo> rowFieldInfos = reportQueryParamInfo.getReportManageConfigInfo().getRows();
        List<String> adminDivisionList = FieldInfoUtil.getAdminDivisionList(rowFieldInfos);
        if (CollectionUtils.isNotEmpty(adminDivisionList)) {
            Set<Long> ids = new HashSet<>(body.size());
            for (Map<String, Object> row : body) {
                for (String numberAlias : adminDivisionList) {
                    String key = ((Map<String, String>) row.get("keyMapRe")).get(numberAlias);
                    String id = (String) row.get(key);
                    if (StringUtils.isNotEmpty(id)) {
                        ids.add(Long.parseLong(id));
                    }
                }
            }
            Map<String, String> adminDivisionMap = AdminDivisionUtils.getAdminDivisionMap(ids);
            for (Map<String, Object> row : body) {
                for (String numberAlias : adminDivisionList) {
                    String key = ((Map<String, String>) row.get("keyMapRe")).get(numberAlias);
                    // The lookup uses the cell's current value, so the keys of adminDivisionMap
                    // are expected to match the stored cell values.
                    row.put(key, adminDivisionMap.get(row.get(key)));
                }
            }
        }
    }


    /**
     * 格式化行分组数据
     *
     * @param reportManageConfigInfo
     * @param body
     */
    public static void formatBody(ReportManageConfigInfo reportManageConfigInfo, List<Map<String, Object>> body, RowMeta rowMeta) {
        // Only row grouping fields of type "2" are formatted. When a row field is merged, its
        // nested child fields are walked as well and formatted under the same type rule.
        if (CollectionUtils.isEmpty(body) || CollectionUtils.isEmpty(reportManageConfigInfo.getRows())) {
            return;
        }
        for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                formatRows(rowFieldInfo.getGroupName(), body, rowMeta);
            }
            if (rowFieldInfo._isMerge()) {
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    if ("2".equals(fieldInfo.getType())) {
                        formatRows(fieldInfo, body, rowMeta);
                    }
                });
            }
        }

    }

    /**
     * 格式化行字段数据（含子节点）
     *
     * @param fieldInfo
     * @param body
     */
    private static void formatRows(FieldInfo fieldInfo, List<Map<String, Object>> body, RowMeta rowMate) {
        if (CollectionUtils.isEmpty(body)) {
            return;
        }
        // Collects every column whose alias resolves to this field's number alias, for example
        // several columns derived from one field, and skips columns that
        // ReportManageUtil.isExtField accepts. Those cells are formatted in every row, then the
        // method recurses into "children" so that tree rows get the same treatment.
        String numberAlias = fieldInfo.getNumberAlias();
        DataFormatInfo dataFormatInfo = fieldInfo.getDataFormat();
        // Prefers the key maps stored in the rows and falls back to maps rebuilt from RowMeta; the
        // rebuilt maps include every column.
        Map<String, String> keyMap = getKeyMap(body) == null ? getKeyMap(rowMate) : getKeyMap(body);
        Map<String, String> keyMapReverse = getKeyMapReverse(body) == null ? getKeyMapReverse(rowMate) : getKeyMapReverse(body);
        List<String> fieldNames = keyMap.values().stream().filter(key -> numberAlias.equals(FieldInfoUtil.getNumberAlias(key)) && !ReportManageUtil.isExtField(key)).collect(Collectors.toList());
        for (Map<String, Object> rowMap : body) {
            if (null == rowMap || rowMap.isEmpty()) {
                continue;
            }
            for (String fieldName : fieldNames) {
                // When no data format is configured, the column's DataType decides whether the
                // cell gets the default integer rounding.
                DataType dataType = rowMate.getDataType(rowMate.getFieldIndex(fieldName));
                formatRows(dataFormatInfo, rowMap, keyMapReverse.get(fieldName), dataType);
            }
            if (null != rowMap.get(CHILDREN)) {
                formatRows(fieldInfo, (List<Map<String, Object>>) rowMap.get(CHILDREN), rowMate);
            }
        }
    }

    private static void formatRows(DataFormatInfo dataFormatInfo, Map<String, Object> rowMap, String key, DataType dataType) {
        // Without a data format, only Long, Integer and BigDecimal columns change. A null becomes
        // 0, and the value is rounded to zero decimals half-up, so 12.5 shows "13" and 12.4 shows
        // "12". The unformatted value is kept under key + "#df".
        if (null == dataFormatInfo) {
            Object value = rowMap.get(key);
            if ("--".equals(value)) {
                return;
            }
            if (DataType.LongType.equals(dataType) || DataType.IntegerType.equals(dataType) || DataType.BigDecimalType.equals(dataType)) {
                if (value == null) {
                    value = 0;
                }
                rowMap.put(key, new BigDecimal(String.valueOf(value)).setScale(0, RoundingMode.HALF_UP).toPlainString());
                // The value here has already had null turned into 0, so the raw copy for a missing
                // number is 0.
                rowMap.put(key + "#df", value);
            }
            return;
        }
        Object value;
        // When key + "#df" already exists, the value is taken from it. Formatting the same cell
        // twice therefore starts from the original number instead of an already formatted string
        // such as "12.35%".
        if (rowMap.containsKey(key + "#df")) {
            value = rowMap.get(key + "#df");
        } else {
            value = rowMap.get(key);
            rowMap.put(key + "#df", value);
        }
        // Cells holding the "--" placeholder are left untouched in both branches.
        if ("--".equals(value)) {
            return;
        }
        // 判断当前值是否为空或者为0
        if (ObjectUtils.isEmpty(value) || BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
            if (!"2".equals(dataFormatInfo.getNullRule())) {
                rowMap.put(key, null);
                return;
            }
            value = 0;
        }
        BigDecimal temp = new BigDecimal(value.toString());
        // Display mode "2" shows a percentage: the value is multiplied by 100 before scaling, so
        // 0.12345 with two digits and "rounding" becomes "12.35%", whereas otherwise it becomes
        // "0.12". toPlainString keeps exponent notation out of the text.
        if ("2".equals(dataFormatInfo.getDisplayMode())) {
            temp = temp.multiply(new BigDecimal(100)).setScale(dataFormatInfo.getDecimalDigits(), ROUNDING_MAP.get(dataFormatInfo.getRoundMethod()));
            rowMap.put(key, temp.toPlainString() + "%");
        } else {
            temp = temp.setScale(dataFormatInfo.getDecimalDigits(), ROUNDING_MAP.get(dataFormatInfo.getRoundMethod()));
            rowMap.put(key, temp.toPlainString());
        }
    }

    /**
     * 构造树形报表数据
     *
     * @param reportResult 结果信息
     * @param reportQueryParamInfo 查询信息
     * @param keyList 参数key
     * @return
     */
    public static List<ReportBodyRowInfo> getTreeBody(ReportResult reportResult, ReportQueryParamInfo reportQueryParamInfo, List<String> keyList) {
        // Tree variant of getBody. Each top-level result gets an id equal to its position ("0",
        // "1", ...), getTreeChildren builds children recursively, and the organization id goes
        // under adminOrgId when it is non-null and non-zero. Unlike getBody, calResultList must
        // not be null here, and administrative division ids are not replaced.
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<Map<String, Object>> body = new ArrayList<>(10);
        RowMeta rowMeta = reportResult.getRowMeta();
        String[] fieldNames = reportResult.getRowMeta().getFieldNames();
        List<CalResult> calResultList = reportResult.getCalResultList();
        if (CollectionUtils.isNotEmpty(calResultList)) {
            log.info("resultSize:{}", calResultList.size());
        }
        // 结果数据
        Map<String, String> keyMap = getKeyMap(fieldNames);
        Map<String, String> keyMapReverse = getKeyMapReverse(fieldNames);
        for (int i = 0; i < calResultList.size(); i++) {
            CalResult calResult = calResultList.get(i);
            Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
            // A null result still adds an empty map, so the ids of later rows keep matching their
            // position in calResultList.
            if (calResult == null) {
                body.add(resultMap);
                continue;
            }
            Row row = calResult.getRowData();
            for (int j = 0; j < fieldNames.length; j++) {
                resultMap.put(j + "", row.get(fieldNames[j]));
            }
            resultMap.put("keyMap", keyMap);
            resultMap.put("keyMapRe", keyMapReverse);
            resultMap.put("id", String.valueOf(i));
            if (calResult.getOrgId() != null && calResult.getOrgId() != 0) {
                resultMap.put(ADMINORGID, calResult.getOrgId().toString());
            }
            // 有子节点
            if (CollectionUtils.isNotEmpty(calResult.getChildResultList())) {
                resultMap.put(CHILDREN, getTreeChildren(calResult.getChildResultList(), fieldNames, String.valueOf(i)));
            }
            body.add(resultMap);
        }
        // 数据格式转换
        formatBody(reportManageConfigInfo, body, rowMeta);
        // 合计小计处理
        body = ReportSubTotalHandler.handleSubTotal(reportQueryParamInfo, body, rowMeta);

        // The caller's keyList is modified in place, so bodyMap2Info and its recursive calls for
        // children also visit the tree keys. Reusing the same list for a second call adds these
        // keys again.
        keyList.add("id");
        keyList.add(ADMINORGID);
        keyList.add(CHILDREN);
        return bodyMap2Info(body, reportQueryParamInfo, keyList);
    }

    /**
     * 将body的Map转换为ReportBodyRowInfo对象。
     *
     * @param body                 Map形式的body
     * @param reportQueryParamInfo 基本查询信息
     * @return List<ReportBodyRowInfo> ReportBodyRowInfo对象
     */
    public static List<ReportBodyRowInfo> bodyMap2Info(List<Map<String, Object>> body,
                                                       ReportQueryParamInfo reportQueryParamInfo,
                                                       List<String> keyList) {
        // 样式
        Map<String, List<ReportStyleMapInfo>> styleMap = reportQueryParamInfo.getStyleMap();
        // Converts each row map by walking keyList in order, so the cell order in a row info
        // follows keyList, not the column indices. Tree keys write into the first entry of
        // getNr(): slot 3 holds the id, slot 2 the adminOrgId and slot 4 the children. Other keys
        // produce a six-slot cell: slot 0 is the display value, 1 the style key, 2 the base-data
        // id, and 5 a flag for drillable organizations with subordinates.
        List<ReportBodyRowInfo> bodyRowInfos = new ArrayList<>(body.size());
        // 重新构造数据，根据key构造对应数据
        Map<String, String> keyMap = getKeyMap(body);
        // 反向键映射，即根据字段名获取索引
        Map<String, String> keyMapReverse = getKeyMapReverse(body);
        // 获取存在下级组织的组织ID集合
        Set<Long> orgsWithChildren = getOrgsWithChildren(body, keyMapReverse, reportQueryParamInfo);
        for (Map<String, Object> row : body) {
            ReportBodyRowInfo reportBodyRowInfo = new ReportBodyRowInfo();
            String nullValue = "";
            reportBodyRowInfo._setK(keyMap);
            for (String key : keyList) {
                Object val = row.get(key);
                String numberAlias = keyMap.getOrDefault(key, nullValue);
                // A key is skipped when it is null, or when it is not a tree key and either has no
                // alias in keyMap (this includes the excluded long-number and original-id columns)
                // or is accepted by ReportManageUtil.isExtFieldNoId.
                if (null == key || (!isTreeKey(key) && ("".equals(numberAlias) || ReportManageUtil.isExtFieldNoId(numberAlias)))) {
                    continue;
                }
                Object[] cellValues = new Object[6];

                if ("id".equals(key)) {
                    ((Object[]) reportBodyRowInfo.getNr().get(0))[3] = row.get(key);
                } else if (ADMINORGID.equals(key)) {
                    ((Object[]) reportBodyRowInfo.getNr().get(0))[2] = row.get(key);
                } else if (CHILDREN.equals(key)) {
                    // val是一个Map的List
                    if (val instanceof List) {
                        List<Map<String, Object>> children = (List<Map<String, Object>>) val;
                        // A single empty child map, such as one produced for a null child result,
                        // is passed through as the raw list instead of being converted.
                        if (children.size() == 1 && kd.bos.orm.util.CollectionUtils.isEmpty(children.get(0))) {
                            ((Object[]) reportBodyRowInfo.getNr().get(0))[4] = children;
                            continue;
                        }
                        // 递归处理子节点树形结构
                        List<ReportBodyRowInfo> childRows = bodyMap2Info(children, reportQueryParamInfo, keyList);
                        ((Object[]) reportBodyRowInfo.getNr().get(0))[4] = childRows;
                    }
                } else {
                    cellValues[0] = val == null ? "" : val;
                    // 取得查询字段，判断是否基础数据字段，需要的话设置2号位为基础数据ID
                    FieldInfo fieldInfo = FieldInfoUtil.findField(numberAlias, reportQueryParamInfo.getReportManageConfigInfo().getRows());
                    // For base-data fields, the id comes from the column named by _getBaseDataId,
                    // found through the reverse map. If the field allows organization drilling and
                    // that id is in orgsWithChildren, slot 5 is set to true. Long.parseLong here
                    // expects the id cell to hold a number.
                    if (null != fieldInfo && fieldInfo.getBaseData()) {
                        String idKey = keyMapReverse.get(fieldInfo._getBaseDataId());
                        if (row.containsKey(idKey) && null != row.get(idKey)) {
                            cellValues[2] = String.valueOf(row.get(idKey));
                            if (fieldInfo.getOrgDrilling()) {
                                Long orgId = Long.parseLong(String.valueOf(cellValues[2]));
                                if (orgsWithChildren.contains(orgId)) {
                                    cellValues[5] = true;
                                }
                            }
                        }
                    }
                    // Style classification is checked in this order. An alias with the θ marker,
                    // or a row with a "t" entry, gets "t". Otherwise an alias with the η marker,
                    // or a row with "s", gets "s", unless the row's "f" list contains this alias.
                    // Only cells that match neither go through the style rules.
                    if (numberAlias.contains("\u03b8") || row.containsKey("t")) {
                        cellValues[1] = "t";
                    } else if (numberAlias.contains("\u03b7") || row.containsKey("s")) {
                        if (row.containsKey("f")) {
                            List<String> mergeField = (List<String>) row.get("f");
                            if (!mergeField.contains(numberAlias)) {
                                cellValues[1] = "s";
                            }
                        } else {
                            cellValues[1] = "s";
                        }
                    } else {
                        String keyNumberAlias = FieldInfoUtil.getNumberAlias(numberAlias);
                        // 匹配样式
                        if (null != styleMap && styleMap.containsKey(keyNumberAlias) && CollectionUtils.isNotEmpty(styleMap.get(keyNumberAlias))) {
                            // Rules are matched against the base-data id when one is present, else
                            // against the display value. For rules of type "1", the rule value
                            // names another field, and that field's value in the same row is
                            // passed in formulaMap, with null mapped to 0.
                            Object styleValue = null != cellValues[2] ? cellValues[2] : cellValues[0];
                            List<String> formulaKeys = styleMap.get(keyNumberAlias).stream().filter(reportStyleMapInfo -> "1".equals(reportStyleMapInfo.getR().getT())).map(r -> r.getR().getV()).distinct().collect(Collectors.toList());
                            Map<String, Object> formulaMap = formulaKeys.stream().collect(Collectors.toMap(formula -> formula, formula -> {
                                Object value;
                                // When the column key contains the γ marker, the other field is
                                // found by replacing this field's alias with the formula alias
                                // inside the full column name, so the value comes from the column
                                // with the same suffix. Otherwise the plain formula alias is used.
                                if (keyMap.get(key).contains("\u03b3")) {
                                    value = row.get(keyMapReverse.get(keyMap.get(key).replace(keyNumberAlias, formula)));
                                } else {
                                    value = row.get(keyMapReverse.get(formula));
                                }
                                return null == value ? 0 : value;
                            }));
                            cellValues[1] = getStyle(styleValue, styleMap, keyNumberAlias, formulaMap);
                        }
                    }
                    reportBodyRowInfo.addCell(cellValues);
                }
            }
            bodyRowInfos.add(reportBodyRowInfo);
        }
        return bodyRowInfos;
    }

    /**
     * 根据值和样式映射，获取对应的样式key。
     *
     * @param val         值
     * @param styleMap    样式映射Map
     * @param numberAlias 字段别名
     * @return 样式key
     */
    public static String getStyle(Object val, Map<String, List<ReportStyleMapInfo>> styleMap, String numberAlias, Map<String, Object> formulaMap) {
        // Every rule is tested and a later match overwrites an earlier one, so the last matching
        // rule in the list decides the style. No match, or no rules for this alias, returns "".
        List<ReportStyleMapInfo> styleLists = styleMap.get(numberAlias);
        String styleKey = "";
        if (styleLists == null) {
            return styleKey;
        }
        SplitDateTypeEnum splitDateTypeEnum = null;
        // The text after "!" in the alias is read as the split-date type and passed to rule
        // matching; an alias without "!" passes null.
        if (numberAlias.contains("!")) {
            splitDateTypeEnum = SplitDateTypeEnum.getEnum(numberAlias.substring(numberAlias.indexOf("!") + 1));
        }
        for (ReportStyleMapInfo reportStyleMapInfo : styleLists) {
            if (ReportStyleRuleService.matchRule(val, reportStyleMapInfo.getR(), splitDateTypeEnum, formulaMap)) {
                styleKey = reportStyleMapInfo.getK();
            }
        }
        return styleKey;
    }



    public static List<Map<String, Object>> getTreeChildren(List<CalResult> calResultList, String[] fieldNames, String parentId) {
        // Builds child rows the same way as getTreeBody, giving each child the id parentId + "-" +
        // index, so the third child of "0-1" gets "0-1-2" and ids show the path from the root.
        // Null results become empty maps to keep positions, and a null fieldNames array yields an
        // empty list.
        List<Map<String, Object>> childrenList = new ArrayList<>(calResultList.size());
        if (fieldNames != null) {
            Map<String, String> keyMap = getKeyMap(fieldNames);
            Map<String, String> keyMapReverse = getKeyMapReverse(fieldNames);
            for (int i = 0; i < calResultList.size(); i++) {
                CalResult calResult = calResultList.get(i);
                Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
                if (calResult == null) {
                    childrenList.add(resultMap);
                    continue;
                }
                Row row = calResult.getRowData();
                for (int j = 0; j < fieldNames.length; j++) {
                    resultMap.put(j + "", row.get(fieldNames[j]));
                }
                // Unlike getTreeBody, this uses IDStringUtils.idNotEmpty to decide whether to
                // store adminOrgId.
                if (IDStringUtils.idNotEmpty(calResult.getOrgId())) {
                    resultMap.put(ADMINORGID, calResult.getOrgId().toString());
                }
                resultMap.put("keyMap", keyMap);
                resultMap.put("keyMapRe", keyMapReverse);
                resultMap.put("id", parentId + "-" + i);
                // 有子节点
                if (CollectionUtils.isNotEmpty(calResult.getChildResultList())) {
                    resultMap.put(CHILDREN, getTreeChildren(calResult.getChildResultList(), fieldNames, parentId + "-" + i));
                }
                childrenList.add(resultMap);
            }
        }
        return childrenList;
    }

    /**
     * 获取存在下级组织的组织ID集合
     * 仅当报表为行列展示且开启组织钻取时，才进行查询
     *
     * @param body 报表数据
     * @param keyMapReverse 反向键映射
     * @param reportQueryParamInfo 报表查询参数信息
     * @return 存在下级组织的组织ID集合
     */
    private static Set<Long> getOrgsWithChildren(List<Map<String, Object>> body,
                                                 Map<String, String> keyMapReverse,
                                                 ReportQueryParamInfo reportQueryParamInfo) {
        // Returns an empty set, and so no drill flags, when drilling is off, when the id column
        // cannot be found, or when no row holds a numeric id. Only top-level rows are inspected;
        // child rows are not scanned.
        Set<Long> orgsWithChildren = new HashSet<>(0);

        // 1. 判断是否满足 "直属下级根数据" 的条件
        if (!isOrgDrillingEnabled(reportQueryParamInfo)) {
            return orgsWithChildren;  // 直接返回空集合
        }

        // 获取组织钻取字段的ID在结果映射中的键
        String idKey = getOrgDrillingIdKey(keyMapReverse, reportQueryParamInfo);
        if (idKey == null) {
            return orgsWithChildren;
        }

        // 2. 收集并提取需要查询的组织ID
        Set<Long> allOrgIds = collectOrgIds(body, idKey);
        if (allOrgIds.isEmpty()) {
            return orgsWithChildren;
        }

        // 3. 批量查询并识别有下级组织的组织
        queryOrgsWithChildren(allOrgIds, orgsWithChildren);

        return orgsWithChildren;
    }

    /**
     * 判断是否开启了直属下级根数据功能
     *
     * @param reportQueryParamInfo 报表查询参数信息
     * @return 是否开启直属下级根数据功能
     */
    private static boolean isOrgDrillingEnabled(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo configInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // Only report type "0" qualifies. The first row field with organization drilling decides,
        // and it is turned off only when the drilling info names that same field and its drilling
        // switch is off.
        if (!"0".equals(configInfo.getReportConfig().getType())) {
            return false;  // 非行列展示类型，不支持直属下级根数据
        }

        // 获取报表中所有行分组字段
        List<FieldInfo> rowFieldInfos = FieldInfoUtil.getAllRowFields(configInfo.getRows());
        // 以第一个开启组织钻取的字段为准
        for (FieldInfo fieldInfo : rowFieldInfos) {
            if (fieldInfo.getOrgDrilling()) {
                DrillingInfo drillingInfo = configInfo.getReportConfig().getDrillingInfo();

                // 当前字段被设置为钻取字段但明确关闭了直属下级根数据时，返回false
                if (drillingInfo != null && drillingInfo.getOrgDrillingField() != null && !drillingInfo.getOrgDrilling()
                        && drillingInfo.getOrgDrillingField().equals(fieldInfo.getNumberAlias())) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取报表中直属下级根数据字段对应的ID在结果映射中的键
     *
     * @param keyMapReverse 反向键映射
     * @param reportQueryParamInfo 报表查询参数信息
     * @return 直属下级根数据字段对应的ID在结果映射中的键
     */
    private static String getOrgDrillingIdKey(Map<String, String> keyMapReverse, ReportQueryParamInfo reportQueryParamInfo) {
        // Uses the same first drilling field as isOrgDrillingEnabled, so both agree on which
        // column is checked. If no id column matches that field, the result is null.
        List<FieldInfo> rowFieldInfos = FieldInfoUtil.getAllRowFields(reportQueryParamInfo.getReportManageConfigInfo().getRows());
        for (FieldInfo fieldInfo : rowFieldInfos) {
            if (fieldInfo.getOrgDrilling()) {
                return keyMapReverse.get(fieldInfo._getBaseDataId());
            }
        }
        return null;
    }

    /**
     * 收集所有需要查询的组织ID
     *
     * @param body 报表数据
     * @param idKey 直属下级根数据字段对应的ID在结果映射中的键
     * @return 需要查询的组织ID集合
     */
    private static Set<Long> collectOrgIds(List<Map<String, Object>> body, String idKey) {
        Set<Long> orgIds = new HashSet<>(body.size());
        for (Map<String, Object> row : body) {
            // Values that are missing or cannot be parsed as a long are dropped, so a row with
            // text in the id column simply gets no drill flag.
            Object idVal = row.get(idKey);
            if (idVal != null) {
                try {
                    orgIds.add(Long.parseLong(String.valueOf(idVal)));
                } catch (NumberFormatException ignored) {
                    // 忽略非数字ID
                }
            }
        }
        return orgIds;
    }

    /**
     * 批量查询组织信息并识别有下级组织的组织
     *
     * @param orgIds 需要查询的组织ID集合
     * @param orgsWithChildren 存在下级组织的组织ID集合
     */
    private static void queryOrgsWithChildren(Set<Long> orgIds, Set<Long> orgsWithChildren) {
        // 行政组织架构ID
        Long admOrgArchitectureId = 1010L;
        // 调用批量查询方法，一次性获取所有组织信息
        Map<String, Map<String, Object>> orgResult = AdminOrgCalHelper.queryOrgInfo(
                new ArrayList<>(orgIds),
                new Date(),
                admOrgArchitectureId, 1);

        // All queried ids go out in one call with the current date. A parent id is marked only
        // when an enabled row ("enable" equal to "1") names it as parentorg, it differs from that
        // row's own boid, and it is one of the queried ids, so parents outside the report are
        // never added. A null or empty result leaves the set empty.
        if (orgResult == null || orgResult.isEmpty()) {
            return;
        }

        // 遍历结果，判断哪些组织有下级
        for (Map<String, Object> orgRow : orgResult.values()) {
            if (!"1".equals(orgRow.get("enable"))) {
                continue;
            }
            Object parentOrgIdObj = orgRow.get("parentorg");
            if (parentOrgIdObj instanceof Long) {
                Long parentOrgId = (Long) parentOrgIdObj;
                // 将父组织ID标记为"有下级"
                // 并且不是自己
                Long boid = (Long) orgRow.get("boid");
                // Skips rows whose parent is the organization itself, so such a row never marks
                // its own id.
                if (boid.equals(parentOrgId)) {
                    continue;
                }
                if (orgIds.contains(parentOrgId)) {
                    orgsWithChildren.add(parentOrgId);
                }
            }
        }
    }
}
