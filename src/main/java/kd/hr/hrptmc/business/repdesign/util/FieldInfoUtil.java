/*
 * Static helpers over report field trees. Rows expose their fields through _getAllFields, and each
 * field exposes children through getFields. Most methods flatten rows depth-first via recursive,
 * then filter, map or key the result by unique alias. The alias helpers strip separator characters
 * from keys to recover an alias or number. The remaining helpers fill in missing names, alignment,
 * style rules and row field ids by mutating the passed FieldInfo objects in place.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;

/**
 * 报表字段工具。字段别名的组成：列值与指标以β相连，同一字段多次使用时以δ加序号区分，钻取替换以ζ，
 * 平均值的辅助列以α结尾
 */
public class FieldInfoUtil {

    private FieldInfoUtil() {
    }

    /**
     * 字段编码：去掉β前的列值与δ、ζ、α之后的部分
     */
    public static String getNumber(String key) {
        // Starts from the unique alias, so a null key returns null and the β and α parts are
        // already removed.
        String number = getNumberAlias(key);
        if (number == null) {
            return null;
        }
        // Cuts at the first δ, then at the first ζ in what remains. For example, "aβbδ1ζx" becomes
        // alias "bδ1ζx" and then number "b".
        for (String separator : new String[]{"\u03b4", "\u03b6"}) {
            if (number.contains(separator)) {
                number = number.substring(0, number.indexOf(separator));
            }
        }
        return number;
    }

    /**
     * 字段唯一别名：去掉β前的列值与α之后的部分
     */
    public static String getNumberAlias(String key) {
        if (key == null) {
            return null;
        }
        // Uses the last β, so every column-value prefix is dropped: "xβyβamountα" becomes
        // "amountα".
        String numberAlias = key.contains("\u03b2") ? key.substring(key.lastIndexOf('\u03b2') + 1) : key;
        // Cuts at the first α, so "amountα" becomes "amount". A key with no β and no α is returned
        // unchanged.
        return numberAlias.contains("\u03b1") ? numberAlias.substring(0, numberAlias.indexOf('\u03b1')) : numberAlias;
    }

    /**
     * 深度优先访问字段及其下级字段
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        // A null list ends the branch, so leaf fields whose getFields is null need no separate
        // check. The consumer sees each parent before its children.
        if (fields == null) {
            return;
        }
        for (FieldInfo field : fields) {
            consumer.accept(field);
            recursive(field.getFields(), consumer);
        }
    }

    /**
     * 深度优先的第一个符合条件的字段，没有时为null
     */
    public static FieldInfo recursiveTest(List<FieldInfo> fields, Predicate<FieldInfo> predicate) {
        if (fields == null) {
            return null;
        }
        // Tests a parent before descending into its children. The first hit is returned without
        // visiting later siblings.
        for (FieldInfo field : fields) {
            if (predicate.test(field)) {
                return field;
            }
            FieldInfo found = recursiveTest(field.getFields(), predicate);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * 行上的全部字段：分组字段及其下级字段
     */
    public static List<FieldInfo> getAllRowFields(List<RowFieldInfo> rows) {
        List<FieldInfo> fields = new ArrayList<>();
        if (rows != null) {
            // Row order is kept, and nested fields follow their parent. A null rows list gives an
            // empty, mutable list.
            rows.forEach(row -> recursive(row._getAllFields(), fields::add));
        }
        return fields;
    }

    /**
     * 行上的全部字段与列字段
     */
    public static List<FieldInfo> getAllFields(List<RowFieldInfo> rows, List<FieldInfo> columns) {
        List<FieldInfo> fields = getAllRowFields(rows);
        // Columns are appended after all row fields, as given and without flattening.
        fields.addAll(columns);
        return fields;
    }

    /**
     * 行上的全部字段，按唯一别名
     */
    public static Map<String, FieldInfo> getAllRowFieldMap(List<RowFieldInfo> rows) {
        Map<String, FieldInfo> fieldMap = new LinkedHashMap<>(16);
        // putIfAbsent keeps the first field found for a duplicate alias, and the LinkedHashMap
        // preserves traversal order.
        getAllRowFields(rows).forEach(field -> fieldMap.putIfAbsent(field.getNumberAlias(), field));
        return fieldMap;
    }

    /**
     * 行上的指标字段：唯一别名到编码
     */
    public static Map<String, String> getAllRowIndexFieldMap(List<RowFieldInfo> rows) {
        Map<String, String> indexFieldMap = new HashMap<>(16);
        // Keeps fields whose type is "2". Unlike getAllRowFieldMap, a later field with the same
        // alias overwrites the earlier entry.
        getAllRowFields(rows).stream().filter(field -> "2".equals(field.getType()))
                .forEach(field -> indexFieldMap.put(field.getNumberAlias(), field.getNumber()));
        return indexFieldMap;
    }

    /**
     * 行上的计算字段
     */
    public static List<FieldInfo> getAllRowCalcFields(List<RowFieldInfo> rows) {
        // Selects fields whose fieldSrc is "1", at any depth under the rows.
        return getAllRowFields(rows).stream().filter(field -> "1".equals(field.getFieldSrc())).collect(Collectors.toList());
    }

    /**
     * 列上的计算字段
     */
    public static List<FieldInfo> getAllColCalcFields(List<FieldInfo> columns) {
        List<FieldInfo> fields = new ArrayList<>();
        recursive(columns, field -> {
            if ("1".equals(field.getFieldSrc())) {
                fields.add(field);
            }
        });
        return fields;
    }

    /**
     * 按唯一别名找行上的字段，没有时为null
     */
    public static FieldInfo findField(String numberAlias, List<RowFieldInfo> rows) {
        // Rebuilds the whole alias map on each call. For a duplicate alias, the first field in
        // depth-first order wins.
        return numberAlias == null ? null : getAllRowFieldMap(rows).get(numberAlias);
    }

    /**
     * 行上行政区划字段的唯一别名
     */
    public static List<String> getAdminDivisionList(List<RowFieldInfo> rows) {
        // Matches the control type "AdminDivisionField" at any depth. The aliases keep traversal
        // order and may repeat.
        return getAllRowFields(rows).stream().filter(field -> "AdminDivisionField".equals(field.getControlType()))
                .map(FieldInfo::getNumberAlias).collect(Collectors.toList());
    }

    /**
     * 主键或子实体id的维度字段
     */
    public static FieldInfo genIdFieldInfo(String alias, boolean isLongPk) {
        // Uses the alias for the number, unique alias, path, name and display name. Type "1" and
        // fieldSrc "0" keep it out of the index and calculated-field filters above. The value type
        // is long or string according to isLongPk.
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setNumber(alias);
        fieldInfo.setNumberAlias(alias);
        fieldInfo.setFieldPath(alias);
        fieldInfo.setName(new LocaleString(alias));
        fieldInfo.setDisplayName(new LocaleString(alias));
        fieldInfo.setType("1");
        fieldInfo.setFieldSrc("0");
        fieldInfo.setValueType(isLongPk ? DataTypeEnum.LONG.getDataTypeKey() : DataTypeEnum.STRING.getDataTypeKey());
        return fieldInfo;
    }

    /**
     * 行字段没有名称时取分析对象字段的名称
     */
    public static void handleRowFieldName(long workRptId, List<RowFieldInfo> rows, AnObjDetailInfo anObjDetail) {
        // Collects only the direct fields of each row; handleColFieldName then recurses into their
        // children. rows must be non-null.
        handleColFieldName(workRptId, rows.stream().flatMap(row -> row._getAllFields().stream()).collect(Collectors.toList()),
                anObjDetail);
    }

    /**
     * 列字段没有名称时取分析对象字段的名称
     */
    public static void handleColFieldName(long workRptId, List<FieldInfo> columns, AnObjDetailInfo anObjDetail) {
        Map<String, AnObjFieldInfo> anObjFields = new LinkedHashMap<>(16);
        // Dimensions are added before indexes, so when both share an alias the dimension supplies
        // the name.
        anObjDetail.getDimensionList().forEach(field -> anObjFields.putIfAbsent(field.getFieldAlias(), field));
        anObjDetail.getIndexList().forEach(field -> anObjFields.putIfAbsent(field.getFieldAlias(), field));
        recursive(columns, field -> {
            // Looked up by field number, not unique alias, so each δ-suffixed reuse of a field
            // gets the same name.
            AnObjFieldInfo anObjField = anObjFields.get(field.getNumber());
            if (anObjField != null && field.getName() == null) {
                field.setName(anObjField.getFieldName());
            }
            // Runs even when no analysis field matches, so the display name falls back to the
            // name, which may itself still be null.
            if (field.getDisplayName() == null) {
                field.setDisplayName(field.getName());
            }
        });
    }

    /**
     * 没有对齐方式的字段：指标右对齐，其余左对齐
     */
    public static void handleRowFieldAlign(List<RowFieldInfo> rows) {
        getAllRowFields(rows).forEach(field -> {
            if (field.getAlign() == null) {
                // Existing alignment is never overwritten. Fields of type "2" get right alignment;
                // every other field gets left.
                field.setAlign("2".equals(field.getType()) ? "right" : "left");
            }
        });
    }

    /**
     * 行上全部字段的唯一别名，按顺序
     */
    public static List<String> getAllRowField(List<RowFieldInfo> rows) {
        return getAllRowFields(rows).stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
    }

    /**
     * 行上可排序的字段：合并字段下的末级字段，其余行的分组字段
     */
    public static List<FieldInfo> getAdvanceSortRowFieldList(List<RowFieldInfo> rows) {
        List<FieldInfo> fields = new ArrayList<>();
        for (RowFieldInfo row : rows) {
            // For a merged row, only leaf fields count, meaning those whose getFields is null or
            // empty. Any other row contributes just its group field, not its children.
            if (row._isMerge()) {
                recursive(row._getChildFields(), field -> {
                    if (field.getFields() == null || field.getFields().isEmpty()) {
                        fields.add(field);
                    }
                });
            } else {
                fields.add(row.getGroupName());
            }
        }
        return fields;
    }

    /**
     * 操作的字段：行区域为分组字段，其他为列字段；没有时为null
     */
    public static FieldInfo getFieldInfo(RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        if ("row".equals(operateInfo.getOperateArea())) {
            // Compares only each row's group field, not its children, and the first match wins.
            // getFieldAlias must be non-null here.
            return rowAndColCfgInfo.getRows().stream().map(RowFieldInfo::getGroupName)
                    .filter(field -> operateInfo.getFieldAlias().equals(field.getNumberAlias())).findFirst().orElse(null);
        }
        // Any area other than "row", null included, searches top-level columns only.
        return rowAndColCfgInfo.getColumns().stream().filter(field -> operateInfo.getFieldAlias().equals(field.getNumberAlias())).findFirst().orElse(null);
    }

    /**
     * 字段JSON：行区域为行字段（取其分组字段），其他为字段
     */
    public static FieldInfo getFieldInfo(String operateArea, String fieldInfoStr) {
        // A row's JSON is parsed as RowFieldInfo and reduced to its group field; any other JSON
        // parses directly as FieldInfo.
        return "row".equals(operateArea) ? SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class).getGroupName()
                : SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
    }

    /**
     * 行上字段的样式规则，按唯一别名
     */
    public static void setStyleMap(List<RowFieldInfo> rows, Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        // Every row field is assigned, so a field with no entry in the map gets null and loses any
        // rules it had.
        getAllRowFields(rows).forEach(field -> field.setStyleMaps(fieldStyleMap.get(field.getNumberAlias())));
    }

    /**
     * 拖拽后的行列沿用原行列中同一字段已保存的行字段id
     */
    public static void updateFieldId(ReportHeadRowAndColCfgInfo newHeadInfo, ReportHeadRowAndColCfgInfo oldHeadInfo) {
        // Rows and columns are matched separately, so a field that moved from a row to a column
        // does not keep its id.
        updateRowFieldId(newHeadInfo.getRows(), oldHeadInfo.getRows());
        Map<String, FieldInfo> oldColumns = new HashMap<>(16);
        recursive(oldHeadInfo.getColumns(), field -> oldColumns.putIfAbsent(field.getNumberAlias(), field));
        recursive(newHeadInfo.getColumns(), field -> copyRowFieldId(field, oldColumns.get(field.getNumberAlias())));
    }

    /**
     * Copies ids from old row fields onto new row fields matched by unique alias. An id already
     * set on a new field is kept.
     */
    public static void updateRowFieldId(List<RowFieldInfo> newRows, List<RowFieldInfo> oldRows) {
        Map<String, FieldInfo> oldFields = getAllRowFieldMap(oldRows);
        getAllRowFields(newRows).forEach(field -> copyRowFieldId(field, oldFields.get(field.getNumberAlias())));
    }

    private static void copyRowFieldId(FieldInfo field, FieldInfo oldField) {
        // Only fills a missing id. If the old field has no id either, the new field's id stays
        // null.
        if (oldField != null && field.getRowFieldId() == null) {
            field.setRowFieldId(oldField.getRowFieldId());
        }
    }
}
