/*
 * Counts the distinct non-null values of one field across all rows of an entity, for use as a
 * dimension member count.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 维度成员数：实体数据中字段的不同取值个数
 */
public class AnalyseDimCountService {

    public int getDimensionCount(String entityNumber, String fieldPath, String complexType) {
        // Drops everything from the first '!' and then the entity-number prefix, e.g. entity e
        // with path e.dept!x queries property dept.
        String path = fieldPath.contains("!") ? fieldPath.substring(0, fieldPath.indexOf('!')) : fieldPath;
        String prefix = entityNumber + ".";
        String property = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        return (int) Arrays.stream(new HRBaseServiceHelper(entityNumber).query(property, new QFilter[0])).map(row -> row.get(property)).filter(Objects::nonNull)
                .distinct().count();
    }
}
