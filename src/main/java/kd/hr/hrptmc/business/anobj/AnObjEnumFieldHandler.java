package kd.hr.hrptmc.business.anobj;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 分析对象枚举字段的选项：实体数据中字段的不同取值
 */
public class AnObjEnumFieldHandler {

    private final DynamicObject anObj;

    public AnObjEnumFieldHandler(DynamicObject anObj, MainEntityTypeUtil mainEntityTypeUtil) {
        this.anObj = anObj;
    }

    public AnObjEnumFieldHandler(long anObjId, MainEntityTypeUtil mainEntityTypeUtil) {
        this(new HRBaseServiceHelper("hrptmc_analyseobject").queryOne(anObjId), mainEntityTypeUtil);
    }

    public AnObjEnumFieldHandler(long anObjId, String objectType, MainEntityTypeUtil mainEntityTypeUtil) {
        this(new HRBaseServiceHelper("hrptmc_analyseobject").queryOne(anObjId), mainEntityTypeUtil);
    }

    /**
     * 枚举字段的选项：实体数据中该字段的不同取值
     */
    public List<AnObjEnumItem> getEnumItems(QueryFieldBo queryFieldBo) {
        String prefix = queryFieldBo.getEntityNumber() + ".";
        String path = queryFieldBo.getFieldPath();
        String property = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        return getDistinctValues(queryFieldBo.getEntityNumber(), property);
    }

    /**
     * 报表字段（编码为"实体别名.属性"）的选项：实体数据中该属性的不同取值
     */
    public List<AnObjEnumItem> getEnumItems(String number, String entityNumber) {
        return getDistinctValues(entityNumber, number.substring(number.indexOf('.') + 1));
    }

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
        if (queryField == null || Stream.of("combo", "mulcombo").noneMatch(type -> type.equals(queryField.getString("controltype")))) {
            return null;
        }
        return getDistinctValues(anObj.getString("number"), fieldAlias);
    }

    /**
     * 枚举选项：值与名称
     */
    public static class AnObjEnumItem {

        private final String value;

        private final LocaleString name;

        public AnObjEnumItem(String value) {
            this.value = value;
            this.name = new LocaleString(value);
        }

        public String getValue() {
            return value;
        }

        public LocaleString getName() {
            return name;
        }
    }
}
