/*
 * Builds QFilter conditions for records that are valid over a date range.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件工具
 */
public class QFilterUtils {

    private QFilterUtils() {
    }

    /**
     * 历史数据在时间段内有效：生效日期不晚于结束、失效日期不早于开始
     */
    public static List<QFilter> getHisTimeQFilter(String bsedField, Date endDate, String bsledField, Date startDate) {
        // Together the two filters keep any record whose validity period overlaps the range from
        // startDate to endDate, with boundary days included. For example, a record valid from day
        // 5 to day 10 matches a range from day 10 to day 20.
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter(bsedField, "<=", endDate));
        filters.add(new QFilter(bsledField, ">=", startDate));
        return filters;
    }
}
