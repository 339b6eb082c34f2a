package kd.hr.hrptmc.business.common;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 日期字段的时区与用户的日期格式
 */
public class DateTimeFieldTimeZoneUtil {

    private DateTimeFieldTimeZoneUtil() {
    }

    public static String getUserDateFormat() {
        return "yyyy-MM-dd";
    }

    public static String getUserDateTimeFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * 行列字段取查询字段的时区
     */
    public static void setFieldTimeZone(List<QueryFieldBo> queryFields, List<ReportField> rowFields, List<ReportField> columnFields) {
    }
}
