package kd.hr.hrptmc.business.anobj;

import java.util.List;
import java.util.Objects;

import kd.bos.host.Store;

/**
 * 维度成员数：实体数据中字段的不同取值个数
 */
public class AnalyseDimCountService {

    public int getDimensionCount(String entityNumber, String fieldPath, String complexType) {
        String path = fieldPath.contains("!") ? fieldPath.substring(0, fieldPath.indexOf('!')) : fieldPath;
        String prefix = entityNumber + ".";
        String property = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        return (int) Store.query(entityNumber, List.of()).stream().map(row -> row.get(property)).filter(Objects::nonNull)
                .distinct().count();
    }
}
