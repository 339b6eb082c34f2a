/*
 * Turns query-scheme and header-filter conditions into QFilter objects. The string-based overloads
 * build the basic condition for a field, operator and value; the QuerySchemeValueBo overloads
 * first check for is_null or is_not_null, return null when no value is set, handle between ranges,
 * map "==" to "=" through opt, and then delegate to the string-based versions. A null result means
 * the condition contributes no filter. Dates are parsed with SimpleDateFormat, and unparseable
 * dates surface as KDBizException.
 */
package kd.hr.hrptmc.business.repdesign;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

/**
 * 查询方案与表头筛选的条件：字段、比较符（=、!=、>、>=、<、<=、like、in）与值；
 * 查询方案的比较符另有 ==（等于）、between（值为"起,止"）、is_null 与 is_not_null
 */
public class ReportQuerySchemeRuleService {

    private static final String BETWEEN = "between";

    private static final String IS_NULL = "is_null";

    private static final String IS_NOT_NULL = "is_not_null";

    private ReportQuerySchemeRuleService() {
    }

    public static QFilter matchText(String fieldAlias, String opt, String value) {
        // like wraps the value on both sides, "abc" becoming "%abc%"; every other operator passes
        // the value unchanged.
        return "like".equals(opt) ? new QFilter(fieldAlias, "like", "%" + value + "%") : new QFilter(fieldAlias, opt, value);
    }

    public static QFilter matchBoolean(String fieldAlias, String opt, String value) {
        // "1" and "true" become true; any other text, such as "0" or "yes", becomes false.
        return new QFilter(fieldAlias, opt, "1".equals(value) || "true".equals(value));
    }

    /**
     * 多选时值以逗号分隔
     */
    public static QFilter matchEnum(String fieldAlias, String opt, String value, boolean multiple) {
        if (multiple) {
            // The value is split on commas, "a,b" giving ["a","b"]; "!=" becomes not in and every
            // other operator becomes in.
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
            // A null format falls back to yyyy-MM-dd; a parse failure is rethrown as
            // KDBizException with the parser's message.
            date = new SimpleDateFormat(dateFormat == null ? "yyyy-MM-dd" : dateFormat).parse(value);
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
        if (!"=".equals(opt)) {
            return new QFilter(fieldAlias, opt, date);
        }
        // "=" becomes a half-open range from the parsed day to the next day, so any time within
        // that day matches; the day is added with the default-time-zone Calendar.
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        end.add(Calendar.DAY_OF_MONTH, 1);
        return new QFilter(fieldAlias, ">=", date).and(new QFilter(fieldAlias, "<", end.getTime()));
    }

    /**
     * 基础资料按所选id（历史基础资料按boid）过滤
     */
    public static QFilter matchBaseData(QuerySchemeValueBo valueBo, boolean hisBaseData) {
        String fieldAlias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        // Replaces the last segment of the alias: "emp.org.name" becomes "emp.org.id", or
        // "emp.org.boid" for historical base data; an alias with no dot gives plain "id" or
        // "boid", since lastIndexOf + 1 is 0.
        String property = fieldAlias.substring(0, fieldAlias.lastIndexOf('.') + 1) + (hisBaseData ? "boid" : "id");
        QFilter nullFilter = matchNull(property, valueBo.getCompare());
        // Null-check operators take precedence over any selected ids; with neither, null is
        // returned and no condition is added.
        if (nullFilter != null || HRStringUtils.isEmpty(valueBo.getBaseDataId())) {
            return nullFilter;
        }
        // "!=" becomes not in; every other operator, including "=" and "==", becomes in.
        String opt = "!=".equals(valueBo.getCompare()) ? "not in" : "in";
        // Each comma-separated id is parsed as a Long, so a non-numeric piece throws
        // NumberFormatException.
        return new QFilter(property, opt, Arrays.stream(valueBo.getBaseDataId().split(",")).map(Long::valueOf).collect(Collectors.toList()));
    }

    public static QFilter matchEnum(QuerySchemeValueBo valueBo) {
        String fieldAlias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        QFilter nullFilter = matchNull(fieldAlias, valueBo.getCompare());
        // Scheme enums are always matched as multi-valued, so even a single value becomes an in
        // list.
        return nullFilter != null || HRStringUtils.isEmpty(valueBo.getValue()) ? nullFilter
            : matchEnum(fieldAlias, opt(valueBo.getCompare()), valueBo.getValue(), true);
    }

    public static QFilter matchDate(QuerySchemeValueBo valueBo) {
        QuerySchemeFieldBo fieldBo = valueBo.getQuerySchemeFieldBo();
        QFilter nullFilter = matchNull(fieldBo.getFieldAlias(), valueBo.getCompare());
        if (nullFilter != null || HRStringUtils.isEmpty(valueBo.getValue())) {
            return nullFilter;
        }
        // between expects "start,end"; the limit of 2 keeps any further commas inside the end
        // part.
        if (BETWEEN.equals(valueBo.getCompare())) {
            String[] range = valueBo.getValue().split(",", 2);
            // The end day is moved one day ahead and compared with <, so the whole end day is
            // included: "start,end" gives >= start and < the day after end.
            return matchDate(fieldBo.getFieldAlias(), ">=", range[0], null, fieldBo.getTimeZoneInfo())
                .and(matchDate(fieldBo.getFieldAlias(), "<", nextDay(range[1]), null, fieldBo.getTimeZoneInfo()));
        }
        // "==" maps to "=", which matchDate widens to the whole day.
        return matchDate(fieldBo.getFieldAlias(), opt(valueBo.getCompare()), valueBo.getValue(), null, fieldBo.getTimeZoneInfo());
    }

    public static QFilter matchNumber(QuerySchemeValueBo valueBo) {
        String fieldAlias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        QFilter nullFilter = matchNull(fieldAlias, valueBo.getCompare());
        if (nullFilter != null || HRStringUtils.isEmpty(valueBo.getValue())) {
            return nullFilter;
        }
        if (BETWEEN.equals(valueBo.getCompare())) {
            String[] range = valueBo.getValue().split(",", 2);
            // Both ends are inclusive and compared as BigDecimal: "1,5" gives >= 1 and <= 5.
            return new QFilter(fieldAlias, ">=", new BigDecimal(range[0])).and(new QFilter(fieldAlias, "<=", new BigDecimal(range[1])));
        }
        // The value is parsed as BigDecimal, so non-numeric text throws NumberFormatException.
        return new QFilter(fieldAlias, opt(valueBo.getCompare()), new BigDecimal(valueBo.getValue()));
    }

    public static QFilter matchBoolean(QuerySchemeValueBo valueBo) {
        String fieldAlias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        QFilter nullFilter = matchNull(fieldAlias, valueBo.getCompare());
        return nullFilter != null || HRStringUtils.isEmpty(valueBo.getValue()) ? nullFilter
            : matchBoolean(fieldAlias, opt(valueBo.getCompare()), valueBo.getValue());
    }

    /**
     * 没有比较符时为包含
     */
    public static QFilter matchText(QuerySchemeValueBo valueBo) {
        String fieldAlias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        QFilter nullFilter = matchNull(fieldAlias, valueBo.getCompare());
        return nullFilter != null || HRStringUtils.isEmpty(valueBo.getValue()) ? nullFilter
            : matchText(fieldAlias, HRStringUtils.isEmpty(valueBo.getCompare()) ? "like" : opt(valueBo.getCompare()), valueBo.getValue());
    }

    /**
     * Returns null for every operator other than the two null checks, which callers take as the
     * signal to go on to value matching.
     */
    private static QFilter matchNull(String property, String compare) {
        if (IS_NULL.equals(compare)) {
            return new QFilter(property, "is null", null);
        }
        return IS_NOT_NULL.equals(compare) ? new QFilter(property, "is not null", null) : null;
    }

    private static String opt(String compare) {
        // Only "==" is rewritten; every other operator, "between" included, passes unchanged.
        return "==".equals(compare) ? "=" : compare;
    }

    private static String nextDay(String value) {
        // Day after a yyyy-MM-dd value, in the same format; adding to the Calendar day rolls over
        // month and year ends.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(value));
            day.add(Calendar.DAY_OF_MONTH, 1);
            return format.format(day.getTime());
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
