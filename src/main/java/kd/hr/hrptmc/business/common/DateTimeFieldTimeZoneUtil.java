/*
 * Copies time-zone settings from the analysis object's query fields onto report row and column
 * fields and onto filter items, matching them by field path, and supplies fixed date patterns.
 * Callers pass the query field list on each call; nothing is cached between calls.
 */
package kd.hr.hrptmc.business.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;

/**
 * 日期字段的时区与用户的日期格式
 */
public class DateTimeFieldTimeZoneUtil {

    private DateTimeFieldTimeZoneUtil() {
    }

    public static String getUserDateFormat() {
        // Fixed pattern; the user is not consulted.
        return "yyyy-MM-dd";
    }

    public static String getUserDateTimeFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * 行列字段取查询字段的时区
     */
    public static void setFieldTimeZone(List<QueryFieldBo> queryFields, List<ReportField> rowFields, List<ReportField> columnFields) {
        if (queryFields == null) {
            return;
        }
        Map<String, TimeZoneInfo> timeZones = new HashMap<>(16);
        // Query fields without a time zone are skipped, and when two share a path the later one
        // wins; a row field whose path has no entry ends up with a null time zone.
        queryFields.stream().filter(field -> field.getTimeZoneInfo() != null)
                .forEach(field -> timeZones.put(field.getFieldPath(), field.getTimeZoneInfo()));
        // Either list may be null; fields that are not EntityPropField, or have no full path, are
        // left untouched.
        Stream.of(rowFields, columnFields).filter(Objects::nonNull).flatMap(List::stream).forEach(field -> {
            // A path with no '!' is looked up whole, while a path such as X!month looks up X.
            if (field instanceof EntityPropField && ((EntityPropField) field).getPropFullPath() != null) {
                // 日期拆分字段（路径!拆分方式）取原日期字段的时区
                String path = ((EntityPropField) field).getPropFullPath().split("!")[0];
                ((EntityPropField) field).setTimeZoneInfo(timeZones.get(path));
            }
        });
    }

    /**
     * 过滤项取查询字段的时区
     */
    public static void setTimeZoneInfoIntoFilterBo(FilterBo filterBo, List<QueryFieldBo> queryFields) {
        if (queryFields != null) {
            // Only the first query field with the same path is used; no match leaves the filter's
            // time zone as it was, while a match without a time zone sets it to null.
            queryFields.stream().filter(field -> field.getFieldPath() != null && field.getFieldPath().equals(filterBo.getFieldPath())).findFirst()
                    .ifPresent(field -> filterBo.setTimeZoneInfo(field.getTimeZoneInfo()));
        }
    }

    /**
     * 查询方案的过滤字段取查询字段的时区
     */
    public static void setTimeZoneInfoIntoFilterBo(QuerySchemeFieldBo querySchemeFieldBo, List<QueryFieldBo> queryFields) {
        if (queryFields != null) {
            // Same rule as the FilterBo version: first matching path wins, and no match leaves the
            // field unchanged.
            queryFields.stream().filter(field -> field.getFieldPath() != null && field.getFieldPath().equals(querySchemeFieldBo.getFieldPath())).findFirst()
                    .ifPresent(field -> querySchemeFieldBo.setTimeZoneInfo(field.getTimeZoneInfo()));
        }
    }
}
