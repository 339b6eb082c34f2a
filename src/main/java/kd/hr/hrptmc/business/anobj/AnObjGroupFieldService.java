/*
 * Reads the group fields of an analysis object from hrptmc_anobjgroupfield. Each record's config
 * JSON describes a group field that maps values of a source field (its field alias) into named
 * group items. toGroupField turns rows into AnObjGroupField objects and copies the row id onto
 * each parsed object; getGroupField builds on it for single lookups. The items are then used in
 * three ways. They become enum lists for reports and filters. Chosen item numbers become QFilters
 * with in-conditions on the source field. They also become a string calculated field whose
 * expression picks the item number for a value.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupItem;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 分析对象分组字段：hrptmc_anobjgroupfield 的记录（anobj、config 分组字段JSON），分组字段把源字段的取值归入分组项
 */
public class AnObjGroupFieldService {

    private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

    public static AnObjGroupFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns one group field per record of the analysis object, in the order the query returns
     * them.
     */
    public List<AnObjGroupField> getGroupFields(Long anObjId, List<QueryFieldBo> queryFields) {
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_anobjgroupfield").query("id, config", new QFilter[] {new QFilter("anobj", "=", anObjId)}))
                .map(AnObjGroupFieldService::toGroupField).collect(Collectors.toList());
    }

    /**
     * 分组字段的分组项，按分组字段编码
     */
    public Map<String, List<ValueMapItem>> getGroupFieldEnumsForReport(List<Long> groupFieldIds, List<QueryFieldBo> queryFields) {
        // Ids that resolve to no record are skipped, and a later id with the same group field
        // number replaces the earlier entry.
        Map<String, List<ValueMapItem>> enums = new HashMap<>(16);
        for (Long id : groupFieldIds) {
            AnObjGroupField groupField = getGroupField(id);
            if (groupField != null) {
                // Each item becomes a ValueMapItem with an empty first argument, its number and
                // its localized name.
                enums.put(groupField.getNumber(), groupField.getItems().stream()
                        .map(item -> new ValueMapItem("", item.getNumber(), item.getName())).collect(Collectors.toList()));
            }
        }
        return enums;
    }

    /**
     * 分组字段的分组项：编码（number）与名称（name）
     */
    public List<Map<String, Object>> getGroupFieldEnums(long groupFieldId) {
        AnObjGroupField groupField = getGroupField(groupFieldId);
        // An unknown id yields an empty mutable list.
        return groupField == null ? new ArrayList<>() : groupField.getItems().stream().map(item -> {
            Map<String, Object> groupEnum = new HashMap<>(4);
            groupEnum.put("number", item.getNumber());
            groupEnum.put("name", item.getName());
            return groupEnum;
        }).collect(Collectors.toList());
    }

    /**
     * 分析对象上编码为该字段别名的分组字段的分组项：编码（number）与名称（name）
     */
    public List<Map<String, Object>> getGroupFieldEnums(AnObjDetailInfo anObjDetailInfo, String fieldAlias) {
        // The first group field whose number equals the alias is reloaded by id, so the items come
        // from the stored record rather than from the detail info; no match gives an empty list.
        return anObjDetailInfo.getAnObjGroupFields().stream().filter(groupField -> fieldAlias.equals(groupField.getNumber())).findFirst()
                .map(groupField -> getGroupFieldEnums(Long.parseLong(groupField.getId()))).orElseGet(ArrayList::new);
    }

    /**
     * 过滤项的分组字段中，编码在可选范围（逗号分隔）内的分组项作为下拉项加入 comboItems
     */
    public void addGroupFieldEnumsToFilterBo(AnObjDetailInfo anObjDetailInfo, FilterBo filterBo, String textFilterRange, Map<String, Object> customParams,
            List<ComboItem> comboItems) {
        // The range is split on commas with no trimming, so in "A, B" the second entry keeps its
        // leading space and matches no item numbered B.
        List<String> range = Arrays.asList(textFilterRange.split(","));
        for (Map<String, Object> groupEnum : getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()))) {
            if (range.contains(groupEnum.get("number"))) {
                // The casts rely on the maps built by getGroupFieldEnums, which store a
                // LocaleString under name and a String under number.
                comboItems.add(new ComboItem((LocaleString) groupEnum.get("name"), (String) groupEnum.get("number")));
            }
        }
    }

    /**
     * 分组字段所选分组项（{分组字段id: 逗号分隔的分组项编码}）的源字段过滤条件，每个分组字段一个（其分组项间为或）
     *
     * @param report 报表查询的条件（调用方均为 true）
     */
    public List<QFilter> getGroupFieldQFilter(List<Map<Long, String>> groupFieldInfo, List<AnObjGroupField> groupFields, boolean report) {
        List<QFilter> qFilters = new ArrayList<>();
        // Each map may hold several group fields; an entry whose id matches none of the supplied
        // group fields is ignored.
        for (Map<Long, String> selected : groupFieldInfo) {
            selected.forEach((groupFieldId, itemNumbers) -> groupFields.stream().filter(groupField -> String.valueOf(groupFieldId).equals(groupField.getId()))
                    .findFirst().ifPresent(groupField -> {
                        QFilter qFilter = null;
                        // Item numbers are ORed, e.g. "A,B" gives (alias in A's values) or (alias
                        // in B's values). Unknown numbers are skipped, and when none is known no
                        // filter is added for that group field.
                        for (String itemNumber : itemNumbers.split(",")) {
                            QFilter itemFilter = getGroupFieldQFilter(itemNumber, groupField);
                            if (itemFilter != null) {
                                qFilter = qFilter == null ? itemFilter : qFilter.or(itemFilter);
                            }
                        }
                        if (qFilter != null) {
                            qFilters.add(qFilter);
                        }
                    }));
        }
        return qFilters;
    }

    /**
     * 分组字段转为维度计算字段：按源字段取值得到分组项编码
     */
    public CalculateFieldBo transferGroupField(List<CalculateFieldBo> calFields, List<QueryFieldBo> queryFields, AnObjGroupField groupField) {
        CalculateFieldBo calculateFieldBo = new CalculateFieldBo();
        calculateFieldBo.setId(groupField.getId());
        calculateFieldBo.setFieldNumber(groupField.getNumber());
        calculateFieldBo.setFieldName(groupField.getName());
        calculateFieldBo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
        calculateFieldBo.setSource("anobj");
        calculateFieldBo.setSelected(Boolean.TRUE);
        calculateFieldBo.setGroupField(Boolean.TRUE);
        calculateFieldBo.setGroupFieldId(groupField.getId());
        // The new field is ordered after the existing calculated fields, e.g. with three fields
        // present it gets order 3.
        calculateFieldBo.setOrder(calFields.size());
        calculateFieldBo.getRefEntityFields().add(groupField.getFieldAlias());
        // Builds a chain of conditionals tested in item order. For example, on alias f, item A
        // whose values serialize to ["x","y"] and item B with ["z"] give ["x","y"].contains(f) ?
        // 'A' : ["z"].contains(f) ? 'B' : null. The first item holding the value wins, and an
        // unmatched value yields null.
        StringBuilder expr = new StringBuilder();
        for (AnObjGroupItem item : groupField.getItems()) {
            expr.append(SerializationUtils.toJsonString(item.getValues())).append(".contains(").append(groupField.getFieldAlias())
                    .append(") ? '").append(item.getNumber()).append("' : ");
        }
        calculateFieldBo.setExpr(expr.append("null").toString());
        return calculateFieldBo;
    }

    /**
     * 名称对应的分组项编码，没有时为null
     */
    public String findGroupItemIdByName(String name, AnObjGroupField groupField) {
        // Compares the given name with each item's name in the current locale; items without a
        // name are skipped and the first match wins.
        return groupField.getItems().stream().filter(item -> item.getName() != null && name.equals(item.getName().getLocaleValue()))
                .map(AnObjGroupItem::getNumber).findFirst().orElse(null);
    }

    /**
     * 分组项对应的源字段过滤条件，没有该分组项时为null
     */
    public QFilter getGroupFieldQFilter(String itemNumber, AnObjGroupField groupField) {
        // The first item with the number supplies its values, copied into a new list, for an
        // in-condition on the source field alias.
        return groupField.getItems().stream().filter(item -> item.getNumber().equals(itemNumber)).findFirst()
                .map(item -> new QFilter(groupField.getFieldAlias(), "in", new ArrayList<>(item.getValues()))).orElse(null);
    }

    /**
     * 分组字段，没有时为null
     */
    public AnObjGroupField getGroupField(long groupFieldId) {
        // Queries by primary id and parses the first row, or returns null when none exists.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_anobjgroupfield").query("id, config", new QFilter[] {new QFilter("id", "=", groupFieldId)}))
                .findFirst().map(AnObjGroupFieldService::toGroupField).orElse(null);
    }

    private static AnObjGroupField toGroupField(DynamicObject dy) {
        // The id is not part of the JSON config and is taken from the row; getGroupFieldQFilter
        // later compares against it as a string.
        AnObjGroupField groupField = SerializationUtils.fromJsonString(dy.getString("config"), AnObjGroupField.class);
        groupField.setId(dy.getString("id"));
        return groupField;
    }

    /**
     * 分组项条件对应的分组字段取值：按取值划分（"enum"）的分组，条件即分组项编码
     */
    public static String extractConditionValue(String type, String condition) {
        // Only the enum type is accepted; any other type, null included, throws
        // IllegalArgumentException, and for enum the condition is returned unchanged.
        if (!"enum".equals(type)) {
            throw new IllegalArgumentException("group type " + type + " is not supported");
        }
        return condition;
    }
}
