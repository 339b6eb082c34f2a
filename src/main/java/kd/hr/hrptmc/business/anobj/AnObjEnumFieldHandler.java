package kd.hr.hrptmc.business.anobj;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Store;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 分析对象枚举字段的选项：实体数据中字段的不同取值
 */
public class AnObjEnumFieldHandler {

    public AnObjEnumFieldHandler(long anObjId, String objectType, MainEntityTypeUtil mainEntityTypeUtil) {
    }

    public List<AnObjEnumItem> getEnumItems(QueryFieldBo queryFieldBo) {
        String prefix = queryFieldBo.getEntityNumber() + ".";
        String path = queryFieldBo.getFieldPath();
        String property = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        return Store.query(queryFieldBo.getEntityNumber(), List.of()).stream().map(row -> row.getString(property))
                .filter(Objects::nonNull).distinct().map(AnObjEnumItem::new).collect(Collectors.toList());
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
