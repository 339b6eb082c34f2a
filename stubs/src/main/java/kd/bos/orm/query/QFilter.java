/*
 * Stand-in for the host platform's query filter, evaluated in memory against store rows.
 * Operators: =, !=, <>, >, >=, <, <=, in, not in, like, is null, is not null; filters joined by
 * and/or are evaluated left to right; QFilter.of takes a constant expression such as "1!=1".
 * Serialized as JSON, dates kept as dates.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private String property;

    private final String cp;

    private final Object value;

    private final List<QFilterNest> nests = new ArrayList<>();

    @JSONCreator
    public QFilter(@JSONField(name = "property") String property, @JSONField(name = "cp") String cp,
            @JSONField(name = "value") Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** A constant expression such as "1!=1" or "1=1". */
    public static QFilter of(String expression, Object... params) {
        // The params are ignored here, and the whole expression is kept as the property under the
        // operator "expr"; the platform's QFilter.of fills the expression's ? placeholders from
        // them.
        return new QFilter(expression, "expr", null);
    }

    public String getProperty() {
        return property;
    }

    /** Points the condition at another property. */
    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    /** The filters joined to this one. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> all = new ArrayList<>(nests);
        if (recursive) {
            nests.forEach(nest -> all.addAll(nest.filter.getNests(true)));
        }
        return all;
    }

    public QFilter copy() {
        return fromSerializedString(toSerializedString());
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("p", property);
        json.put("cp", cp);
        json.put("v", encode(value));
        json.put("nests", nests.stream().map(nest -> {
            JSONObject n = nest.filter.toJson();
            n.put("op", nest.op);
            return n;
        }).collect(Collectors.toList()));
        return json;
    }

    private static QFilter fromJson(JSONObject json) {
        QFilter filter = new QFilter(json.getString("p"), json.getString("cp"), decode(json.get("v")));
        JSONArray nests = json.getJSONArray("nests");
        for (int i = 0; nests != null && i < nests.size(); i++) {
            filter.nests.add(filter.new QFilterNest(nests.getJSONObject(i).getString("op"), fromJson(nests.getJSONObject(i))));
        }
        return filter;
    }

    private static Object encode(Object value) {
        if (value instanceof Date) {
            JSONObject date = new JSONObject();
            date.put("date", ((Date) value).getTime());
            return date;
        }
        if (value instanceof QEmptyValue) {
            JSONObject empty = new JSONObject();
            empty.put("empty", true);
            return empty;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            return values(value).map(QFilter::encode).collect(Collectors.toList());
        }
        return value;
    }

    private static Object decode(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            return json.containsKey("date") ? new Date(json.getLongValue("date")) : QEmptyValue.value;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).stream().map(QFilter::decode).collect(Collectors.toList());
        }
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row passes this filter and the filters joined to it, left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilterNest nest : nests) {
            result = "or".equals(nest.op) ? result || nest.filter.test(row) : result && nest.filter.test(row);
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if ("expr".equals(cp)) {
            // A constant expression is judged by its text alone: spaces are dropped and the two
            // sides of the first !=, <> or = are compared as strings, so "1=1" passes and "1!=1"
            // fails, while "1>=1" splits into "1>" and "1" and fails. The platform instead has the
            // database evaluate the expression.
            String[] sides = property.replace(" ", "").split("!=|<>|=", 2);
            boolean equal = sides.length == 2 && sides[0].equals(sides[1]);
            return property.contains("!=") || property.contains("<>") ? !equal : equal;
        }
        Object actual = row.get(property);
        if (value instanceof QEmptyValue) {
            boolean empty = actual == null || "".equals(actual) || Long.valueOf(0L).equals(actual);
            return "=".equals(cp) ? empty : !empty;
        }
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
        return values(value);
    }

    private static java.util.stream.Stream<Object> values(Object value) {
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
        if (a instanceof Date != b instanceof Date) {
            return ((Comparable) toDate(a)).compareTo(toDate(b));
        }
        return ((Comparable) a).compareTo(b);
    }

    /** A date, or a date text (yyyy-MM-dd, with HH:mm:ss after it) as a date, as a database compares them. */
    private static Object toDate(Object value) {
        String text = value.toString();
        try {
            return value instanceof Date ? value
                    : new java.text.SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (java.text.ParseException e) {
            return text;
        }
    }

    @Override
    public String toString() {
        return toSerializedString();
    }

    /** A filter joined to another by and/or. */
    public class QFilterNest {

        private final String op;

        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return "and".equals(op);
        }

        /** Removes this filter from the one it is joined to. */
        public void remove() {
            QFilter.this.nests.remove(this);
        }
    }
}
