/*
 * Builds the option lists shown for enumerable fields of an analysis object. When a field's
 * metadata property is a combo property, the options come from its combo items. Otherwise each
 * distinct non-null value stored in the entity becomes an option named by the value itself.
 * File-source analysis objects take a separate path: it checks the field's control type in
 * hrptmc_anobjqueryfield, then reads distinct values from the entity named by the analysis object
 * number. The analysis object record and the entity type helper are fixed at construction and
 * shared by every call.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 分析对象枚举字段的选项：下拉属性的选项，其他字段为实体数据中字段的不同取值
 */
public class AnObjEnumFieldHandler {

    private final DynamicObject anObj;

    private final MainEntityTypeUtil mainEntityTypeUtil;

    public AnObjEnumFieldHandler(DynamicObject anObj, MainEntityTypeUtil mainEntityTypeUtil) {
        this.anObj = anObj;
        this.mainEntityTypeUtil = mainEntityTypeUtil;
    }

    public AnObjEnumFieldHandler(long anObjId, MainEntityTypeUtil mainEntityTypeUtil) {
        // Loads the analysis object record by id before delegating, so it is fetched once per
        // handler.
        this(new HRBaseServiceHelper("hrptmc_analyseobject").queryOne(anObjId), mainEntityTypeUtil);
    }

    public AnObjEnumFieldHandler(long anObjId, String objectType, MainEntityTypeUtil mainEntityTypeUtil) {
        this(new HRBaseServiceHelper("hrptmc_analyseobject").queryOne(anObjId), mainEntityTypeUtil);
    }

    /**
     * 枚举字段的选项：下拉属性的选项，否则实体数据中该字段的不同取值
     */
    public List<AnObjEnumItem> getEnumItems(QueryFieldBo queryFieldBo) {
        // The entity-number prefix is stripped from the field path, e.g. entity hrpi_person with
        // path hrpi_person.gender gives property gender; a path without that prefix is used as is.
        String prefix = queryFieldBo.getEntityNumber() + ".";
        String path = queryFieldBo.getFieldPath();
        String property = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        return getItems(queryFieldBo.getEntityNumber(), property);
    }

    /**
     * 报表字段（编码为"实体别名.属性"）的选项：下拉属性的选项，否则实体数据中该属性的不同取值
     */
    public List<AnObjEnumItem> getEnumItems(String number, String entityNumber) {
        // Everything after the first dot is the property, e.g. emp.gender gives gender; with no
        // dot indexOf returns -1 and the whole number is kept.
        return getItems(entityNumber, number.substring(number.indexOf('.') + 1));
    }

    private List<AnObjEnumItem> getItems(String entityNumber, String property) {
        IDataEntityProperty prop = AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber, property, mainEntityTypeUtil);
        // Combo items keep their value and localized name; any other property type falls back to
        // scanning the stored data.
        if (prop instanceof ComboProp) {
            return ((ComboProp) prop).getComboItems().stream().map(item -> new AnObjEnumItem(item.getValue(), item.getName()))
                    .collect(Collectors.toList());
        }
        return getDistinctValues(entityNumber, property);
    }

    /**
     * Queries the property over every row with no filter and keeps the string values. Nulls and
     * duplicates are dropped, first-seen order is kept, and each value is wrapped as an item named
     * by itself.
     */
    private static List<AnObjEnumItem> getDistinctValues(String entityNumber, String property) {
        return Stream.of(new HRBaseServiceHelper(entityNumber).query(property, new QFilter[0])).map(row -> row.getString(property))
                .filter(Objects::nonNull).distinct().map(AnObjEnumItem::new).collect(Collectors.toList());
    }

    /**
     * 文件数据源的枚举（下拉）字段的选项：导入数据（存于以分析对象编码为名的实体）中该字段的不同取值；非枚举字段为null
     */
    public List<AnObjEnumItem> getEnumItemsForFileSource(String fieldAlias) {
        DynamicObject queryField = new HRBaseServiceHelper("hrptmc_anobjqueryfield").queryOne("controltype", new QFilter[] {
            new QFilter("anobj", "=", anObj.getPkValue()), new QFilter("fieldalias", "=", fieldAlias)});
        // Only the combo and mulcombo control types count as enumerable; a missing query field
        // record or any other type returns null rather than an empty list.
        if (queryField == null || Stream.of("combo", "mulcombo").noneMatch(type -> type.equals(queryField.getString("controltype")))) {
            return null;
        }
        // Imported data is read from the entity whose number equals the analysis object's number,
        // with the field alias used as the property name.
        return getDistinctValues(anObj.getString("number"), fieldAlias);
    }

    /**
     * 枚举选项：值与名称
     */
    public static class AnObjEnumItem {

        private final String value;

        private final LocaleString name;

        public AnObjEnumItem(String value) {
            // The name is a LocaleString built from the value, so such an option displays its own
            // value.
            this(value, new LocaleString(value));
        }

        public AnObjEnumItem(String value, LocaleString name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public LocaleString getName() {
            return name;
        }
    }
}
