/*
 * Stand-in for the HR platform's report date formats: the user's date format is yyyy-MM-dd.
 */
package kd.hr.hbp.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ReportTimeZoneUtil {

    public static DateFormat getUserDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
