/*
 * Stand-in for the host platform's query filter, evaluated in memory against store rows.
 * Operators: =, !=, <>, >, >=, <, <=, in, not in, like, is null, is not null.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Whether the row passes this filter. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "in":
                return values().anyMatch(v -> same(actual, v));
            case "not in":
                return values().noneMatch(v -> same(actual, v));
            case "like":
                return actual != null && Pattern.compile(Pattern.quote(value.toString()).replace("%", "\\E.*\\Q")
                        .replace("_", "\\E.\\Q"), Pattern.DOTALL).matcher(actual.toString()).matches();
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private java.util.stream.Stream<Object> values() {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(Object.class::cast);
        }
        return value instanceof Object[] ? Arrays.stream((Object[]) value) : java.util.stream.Stream.of(value);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (a instanceof Number && b instanceof Number || a instanceof Number && isNumeric(b) || b instanceof Number && isNumeric(a)) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b) || a != null && b != null && a.toString().equals(b.toString());
    }

    private static boolean isNumeric(Object o) {
        return o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }
}
