/*
 * Stand-in for the HR base platform's date helpers: dates written yyyy-MM-dd (with a time,
 * yyyy-MM-dd HH:mm:ss).
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static String defaultDateString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
