/*
 * Turns year, quarter, month, explicit-range and single-day filter values into a start/end pair
 * written into the caller's two-element Date array. The start falls at 00:00:00.000 on the first
 * day and the end at 23:59:59.999 on the last, except that a range start keeps its parsed time.
 * Each public method builds the bounds with Calendar in the JVM default zone, then calls
 * dateFormat, which may reinterpret both bounds in the filter's time zone. The field numbers are
 * java.util.Calendar constants: 1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE, 13
 * SECOND, 14 MILLISECOND.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kd.bos.ext.hr.util.query.DateTimeUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;

public class FilterVestDateUtils {
    private static final Log LOGGER = LogFactory.getLog(FilterVestDateUtils.class);

    /**
     * 根据年份格式化获取时间
     *
     * @param dates 日期区间
     * @param ydate 年份字符串
     */
    public static void getDateByYear(Date[] dates, String ydate, TimeZoneInfo timeZoneInfo) {
        // 当前的时间
        Calendar calendar = Calendar.getInstance();
        // 起始时间 x年1月1日00:00:00:000
        setTime(calendar, 1, parseYear(ydate), 2, 0, 5, 1, 11, 0);
        // Minutes, seconds and milliseconds are cleared separately because setTime takes only four
        // fields; without this the start would carry the current minute and second.
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        dates[0] = calendar.getTime();
        // 结束时间
        Calendar calendarTemp = Calendar.getInstance();
        // The end begins as a copy of the start, is set to 23:59:59.999, then moves forward one
        // year and back one day, so "2021" gives 2021-01-01 00:00:00.000 to 2021-12-31
        // 23:59:59.999.
        calendarTemp.setTime(dates[0]);
        setTime(calendarTemp, 11, 23, 12, 59, 13, 59, 14, 999);
        // +1年-1天的x年12月31日23:59
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addYear(calendarTemp.getTime(), 1), -1L);
        // 时区转换处理
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * 根据季度格式化获取时间
     *
     * @param dates 日期区间
     * @param qdate 季度字符串，格式为 年-季度（如 Q1）
     */
    public static void getDateByQuarter(Date[] dates, String qdate, TimeZoneInfo timeZoneInfo) {
        Calendar calendar = Calendar.getInstance();
        // Time is cleared and day set to 1 so the start lands on the first of the quarter's first
        // month whatever today's date is.
        setTime(calendar, 11, 0, 12, 0, 13, 0, 14, 0);
        calendar.set(5, 1);
        // Expects "year-Qn": a string without '-' throws ArrayIndexOutOfBoundsException, and a
        // quarter other than Q1 to Q4 leaves the current month in place.
        String[] dateTemp = qdate.split("-");
        String year = dateTemp[0];
        String quarter = dateTemp[1];
        calendar.set(1, parseYear(year));
        switch (quarter) {
            case "Q1":
                calendar.set(2, 0);
                break;
            case "Q2":
                calendar.set(2, 3);
                break;
            case "Q3":
                calendar.set(2, 6);
                break;
            case "Q4":
                calendar.set(2, 9);
                break;
            default:
                break;
        }
        // 开始时间
        dates[0] = calendar.getTime();
        // 结束日期
        Calendar calendarTemp = Calendar.getInstance();
        // Example: "2021-Q3" starts at month index 6 (July 1) and ends three months later minus
        // one day, at 2021-09-30 23:59:59.999.
        calendarTemp.setTime(dates[0]);
        setTime(calendarTemp, 11, 23, 12, 59, 13, 59, 14, 999);
        // 结束日期
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addMonth(calendarTemp.getTime(), 3), -1L);
        // 时区转换处理
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * 根据月份格式化获取时间
     *
     * @param dates 日期区间
     * @param mdate 月份字符串，格式为 年-月
     */
    public static void getDateByMonth(Date[] dates, String mdate, TimeZoneInfo timeZoneInfo) {
        // Expects "year-month" with a 1-based month, which is converted to Calendar's 0-based
        // index; a non-numeric part throws NumberFormatException.
        String[] dateTemp = mdate.split("-");
        String year = dateTemp[0];
        String month = dateTemp[1];
        Calendar calendar = Calendar.getInstance();
        setTime(calendar, 1, parseYear(year), 2, Integer.parseInt(month) - 1, 5, 1, 11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        dates[0] = calendar.getTime();
        // 结束日期
        Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(dates[0]);
        setTime(calendarTemp, 11, 23, 12, 59, 13, 59, 14, 999);
        // +1个月-1天 例如2021-01-01 ->  2021-01-31
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addMonth(calendarTemp.getTime(), 1), -1L);
        // 时区转换处理
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * 解析年份，两位年份按当前年份前80年起的百年区间补全
     *
     * @param yearStr 年份参数
     * @return 四位年份
     */
    private static int parseYear(String yearStr) {
        // Years below 100 are placed in the 100-year window that starts 80 years before the
        // current year. With a window start of 1950, 75 becomes 1975, while 49 becomes 1949, which
        // falls before 1950 and so becomes 2049.
        final int year = Integer.parseInt(yearStr);
        if (year < 100) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int startYear = currentYear - 80;
            int realYear = year + startYear / 100 * 100;
            return (realYear < startYear) ? realYear + 100 : realYear;
        }
        return year;
    }

    /**
     * 依次设置四组日历字段与值
     *
     * @param calendar  日历
     * @param y         第一个日历字段
     * @param yeartime  第一个字段的值
     * @param m         第二个日历字段
     * @param mouthtime 第二个字段的值
     * @param d         第三个日历字段
     * @param daytime   第三个字段的值
     * @param h         第四个日历字段
     * @param hourtime  第四个字段的值
     */
    private static void setTime(Calendar calendar, int y, int yeartime, int m, int mouthtime, int d, int daytime, int h, int hourtime) {
        calendar.set(y, yeartime);
        calendar.set(m, mouthtime);
        calendar.set(d, daytime);
        calendar.set(h, hourtime);
    }

    /**
     * 根据区间段获取日期
     *
     * @param dates     日期区间
     * @param dateRange 时间段
     */
    public static void getDateByScope(Date[] dates, List<String> dateRange, TimeZoneInfo timeZoneInfo) {
        // The start keeps whatever time was parsed from the first string, while the end is pushed
        // to 23:59:59.999 of its day. dateRange needs at least two entries in the user's date
        // format, and a ParseException is only logged, leaving dates as filled so far.
        try {
            String dateFormat = DateTimeFieldTimeZoneUtil.getUserDateFormat();
            dates[0] = DateTimeUtils.parseDate(dateRange.get(0), dateFormat);
            Date dateTemp = DateTimeUtils.parseDate(dateRange.get(1), dateFormat);
            // 结束日期
            Calendar calendarTemp = Calendar.getInstance();
            calendarTemp.setTime(dateTemp);
            setTime(calendarTemp, 11, 23, 12, 59, 13, 59, 14, 999);
            dates[1] = calendarTemp.getTime();
            // 时区转换处理
            dateFormat(dates, timeZoneInfo);
        } catch (ParseException e) {
            LOGGER.error(e);
        }
    }

    /**
     * 根据日期格式化获取时间
     *
     * @param date  当前日期
     * @param dates 日期区间
     */
    public static void getDateByValue(Date date, Date[] dates, TimeZoneInfo timeZoneInfo) {

        // Both bounds come from the same date: 00:00:00.000 and 23:59:59.999 of that day.
        Calendar calendar = Calendar.getInstance();
        // 开始日期
        calendar.setTime(date);
        setTime(calendar, 11, 0, 12, 0, 13, 0, 14, 0);
        dates[0] = calendar.getTime();
        // 结束日期
        Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(date);
        setTime(calendarTemp, 11, 23, 12, 59, 13, 59, 14, 999);
        dates[1] = calendarTemp.getTime();
        // 时区转换处理
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * 日期时区转换
     * @param dates
     */
    private static void dateFormat(Date[] dates, TimeZoneInfo timeZoneInfo) {

        try {
            // Converts only when a TimeZoneInfo is given with transfer type 1; otherwise the
            // bounds stay as Calendar built them. Each bound is formatted with the user's
            // date-time format, and that text is parsed back in the target zone, so the same
            // wall-clock reading is reinterpreted there. A parse failure is logged and may leave
            // only the start converted.
            if (null != timeZoneInfo && 1 == timeZoneInfo.getTimeZoneTransType().intValue()) {
                String dateTimeFormat = DateTimeFieldTimeZoneUtil.getUserDateTimeFormat();

                TimeZone timeZone = TimeZone.getTimeZone(timeZoneInfo.getTimeZone());
                // 开始日期
                dates[0] = DateTimeUtils.parseDate(
                        DateTimeUtils.format(dates[0], dateTimeFormat),
                        dateTimeFormat, timeZone);
                // 结束日期
                dates[1] = DateTimeUtils.parseDate(
                        DateTimeUtils.format(dates[1], dateTimeFormat),
                        dateTimeFormat, timeZone);
            }
        } catch (ParseException e) {
            LOGGER.error(e);
        }
    }

}
