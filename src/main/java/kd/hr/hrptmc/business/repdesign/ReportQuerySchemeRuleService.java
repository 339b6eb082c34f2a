package kd.hr.hrptmc.business.repdesign;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 查询方案与表头筛选的条件：字段、比较符（=、!=、>、>=、<、<=、like、in）与值
 */
public class ReportQuerySchemeRuleService {

    private ReportQuerySchemeRuleService() {
    }

    public static QFilter matchText(String fieldAlias, String opt, String value) {
        return "like".equals(opt) ? new QFilter(fieldAlias, "like", "%" + value + "%") : new QFilter(fieldAlias, opt, value);
    }

    public static QFilter matchBoolean(String fieldAlias, String opt, String value) {
        return new QFilter(fieldAlias, opt, "1".equals(value) || "true".equals(value));
    }

    /**
     * 多选时值以逗号分隔
     */
    public static QFilter matchEnum(String fieldAlias, String opt, String value, boolean multiple) {
        if (multiple) {
            return new QFilter(fieldAlias, "!=".equals(opt) ? "not in" : "in", Arrays.asList(value.split(",")));
        }
        return new QFilter(fieldAlias, opt, value);
    }

    /**
     * 值为 yyyy-MM-dd 的日期；等于为当天内
     */
    public static QFilter matchDate(String fieldAlias, String opt, String value, String dateFormat, TimeZoneInfo timeZoneInfo) {
        Date date;
        try {
            date = new SimpleDateFormat(dateFormat == null ? "yyyy-MM-dd" : dateFormat).parse(value);
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
        if (!"=".equals(opt)) {
            return new QFilter(fieldAlias, opt, date);
        }
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        end.add(Calendar.DAY_OF_MONTH, 1);
        return new QFilter(fieldAlias, ">=", date).and(new QFilter(fieldAlias, "<", end.getTime()));
    }
}
