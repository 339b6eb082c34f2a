/*
 * Builds merged in-memory rows for an analysis object and reads values back from them. The
 * constructor loads the entities, relations, query fields and pivot indexes once. read() loads
 * each entity through load(), starts one merged row per main row, applies every relation through
 * join() in list order, then drops rows that fail the where filters. resolve() reads values by
 * query path, and same() is the equality used both for join conditions and for pivot matching.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 读取分析对象的数据：主实体的每一行按实体关联接上从实体的行，得到一行合并数据，其中以实体别名（及实体编码）
 * 引用各实体的行，主实体的属性也可直接引用。查询路径以实体别名开头时取该实体，否则取主实体；"!" 后为日期拆分方式；透视指标取透视服务给出的透视维度取值下的指标值
 */
class RepRowReader {

    private final List<JoinEntityBo> joinEntities;

    private final List<EntityRelationBo> relations;

    /**
     * Keyed by alias; a later field with the same alias replaces an earlier one.
     */
    private final Map<String, QueryFieldBo> queryFields = new HashMap<>();

    /**
     * Keyed by field path, so resolve() can tell a pivot index from a plain path with one lookup.
     */
    private final Map<String, PivotIndexFieldBo> pivotIndexes = new HashMap<>();

    RepRowReader(long anObjId, AnalyseObjectPivotService pivotService) {
        AnalyseObjectService service = AnalyseObjectService.getInstance();
        joinEntities = service.queryAndAssembleJoinEntities(anObjId);
        relations = service.queryAndAssembleEntityRelations(anObjId);
        List<QueryFieldBo> fields = service.queryAndAssembleQueryFields(anObjId);
        fields.forEach(field -> queryFields.put(field.getFieldAlias(), field));
        if (pivotService != null) {
            pivotService.getPivotIndexes().forEach(bo -> pivotIndexes.put(bo.getFieldPath(), bo));
        }
    }

    /**
     * 合并后的数据行：从实体按关联条件和以其别名开头的关联过滤条件接入（left 保留无匹配的行，inner 不保留），
     * 再按其余过滤条件筛选
     */
    List<DynamicObject> read(List<QFilter> whereFilters, List<QFilter> joinFilters) {
        JoinEntityBo main = joinEntities.stream().filter(entity -> "main".equals(entity.getType())).findFirst().orElse(null);
        List<DynamicObject> rows = new ArrayList<>();
        if (main == null) {
            return rows;
        }
        List<QFilter> where = new ArrayList<>(whereFilters == null ? List.of() : whereFilters);
        List<QFilter> on = new ArrayList<>();
        // A join filter whose property starts with a relation's alias plus "." goes to the join
        // step; any other, such as one on a main field, is checked with the where filters after
        // all joins.
        for (QFilter filter : joinFilters == null ? List.<QFilter>of() : joinFilters) {
            boolean onSub = relations.stream().anyMatch(rel -> filter.getProperty().startsWith(rel.getJoinEntityAlias() + "."));
            (onSub ? on : where).add(filter);
        }
        for (DynamicObject mainRow : load(main.getEntityNumber())) {
            // Main values are copied flat so main properties need no prefix; the main row is also
            // stored under its entity number and under its alias.
            DynamicObject row = new DynamicObject("anobj");
            row.getValues().putAll(mainRow.getValues());
            row.set(main.getEntityNumber(), mainRow);
            row.set(main.getEntityAlias(), mainRow);
            rows.add(row);
        }
        // Each relation works on the output of the previous one, so its left fields may name an
        // alias joined earlier.
        for (EntityRelationBo relation : relations) {
            rows = join(rows, relation, on);
        }
        rows.removeIf(row -> !where.stream().allMatch(filter -> filter.test(row)));
        return rows;
    }

    private List<DynamicObject> join(List<DynamicObject> rows, EntityRelationBo relation, List<QFilter> on) {
        String alias = relation.getJoinEntityAlias();
        List<DynamicObject> subRows = load(relation.getJoinEntityNumber());
        // Sub rows are first narrowed by this alias's join filters, tested on a probe that holds
        // only the sub row, so such a filter can narrow a left join without removing main rows.
        subRows.removeIf(subRow -> {
            DynamicObject probe = new DynamicObject("anobj");
            probe.set(alias, subRow);
            return on.stream().filter(filter -> filter.getProperty().startsWith(alias + ".")).anyMatch(filter -> !filter.test(probe));
        });
        List<DynamicObject> joined = new ArrayList<>();
        for (DynamicObject row : rows) {
            boolean matched = false;
            for (DynamicObject subRow : subRows) {
                // All conditions must hold, so a relation with no conditions pairs every row with
                // every sub row. Each match adds a copy: one row with three matching sub rows
                // yields three rows. A row with no match stays as it is unless the join type is
                // "inner". The right side is normalized, so base-data objects compare by primary
                // key.
                if (relation.getConditions().stream().allMatch(condition ->
                        same(resolve(row, condition.getLeftField()), normalize(subRow.get(condition.getRightField()))))) {
                    DynamicObject copy = new DynamicObject("anobj");
                    copy.getValues().putAll(row.getValues());
                    copy.set(alias, subRow);
                    copy.set(relation.getJoinEntityNumber(), subRow);
                    joined.add(copy);
                    matched = true;
                }
            }
            if (!matched && !"inner".equals(relation.getJoinType())) {
                joined.add(row);
            }
        }
        return joined;
    }

    /**
     * 实体的全部行；日期类型查询字段的文本值转为日期
     */
    private List<DynamicObject> load(String entityNumber) {
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityNumber).query("", new QFilter[0])));
        for (QueryFieldBo field : queryFields.values()) {
            if (!"date".equals(field.getValueType()) && !"datetime".equals(field.getValueType())) {
                continue;
            }
            // entityPath decides whether the field belongs to this entity. For "dept.createdate"
            // the object under "dept" is fetched and its "createdate" converted; for an unprefixed
            // path the top-level property is converted.
            String path = entityPath(field.getFieldPath(), entityNumber);
            int dot = path == null ? -1 : path.lastIndexOf('.');
            for (DynamicObject row : rows) {
                Object holder = dot < 0 ? row : row.get(path.substring(0, dot));
                if (path != null && holder instanceof DynamicObject) {
                    DynamicObject target = (DynamicObject) holder;
                    String prop = path.substring(dot + 1);
                    target.set(prop, toDate(target.get(prop)));
                }
            }
        }
        return rows;
    }

    /**
     * 查询路径在某实体内的部分；不属于该实体时为 null
     */
    private String entityPath(String path, String entityNumber) {
        // The first alias or number prefix that matches decides ownership, and unprefixed paths
        // belong to the main entity. Example: a main entity with number "emp" and alias "e" turns
        // "e.name", "emp.name" and "name" into "name" for "emp", and into null for any other
        // entity.
        for (JoinEntityBo entity : joinEntities) {
            for (String prefix : new String[]{entity.getEntityAlias() + ".", entity.getEntityNumber() + "."}) {
                if (path.startsWith(prefix)) {
                    return entity.getEntityNumber().equals(entityNumber) ? path.substring(prefix.length()) : null;
                }
            }
        }
        return joinEntities.stream().anyMatch(e -> "main".equals(e.getType()) && e.getEntityNumber().equals(entityNumber)) ? path : null;
    }

    /**
     * 查询字段别名对应的路径，不是查询字段时即别名本身
     */
    String pathOf(String alias) {
        QueryFieldBo field = queryFields.get(alias);
        return field == null ? alias : field.getFieldPath();
    }

    /**
     * 合并数据行上某查询路径的值：多语言文本取当前语言，基础资料取 id
     */
    Object resolve(DynamicObject row, String path) {
        return resolve(row, path, null);
    }

    /**
     * 同上；日期时间按时区转换（转换方式 1）时取该时区的钟点
     */
    Object resolve(DynamicObject row, String path, TimeZoneInfo timeZone) {
        if (path == null) {
            return null;
        }
        PivotIndexFieldBo pivot = pivotIndexes.get(path);
        // On rows whose dimension value differs under same(), the pivot index is null, so an index
        // column only carries values for its own dimension value; the nested lookups pass no time
        // zone.
        if (pivot != null) {
            boolean match = same(resolve(row, pathOf(pivot.getPivotDimAlias())), pivot.getPivotDimVal());
            return match ? resolve(row, pathOf(pivot.getPivotIndexAlias())) : null;
        }
        int split = path.indexOf('!');
        // A "!" in the first position does not split; the base path is resolved with the time zone
        // before splitting.
        if (split > 0) {
            return splitDate(resolve(row, path.substring(0, split), timeZone), SplitDateTypeEnum.getEnum(path.substring(split + 1)));
        }
        Object value = normalize(row.get(path));
        // Integer.valueOf(1).equals tolerates a null transfer type. The Date is rebuilt so the
        // default zone shows the target zone's clock: 00:00 UTC, with target UTC+8 and default
        // zone UTC, reads as 08:00.
        if (value instanceof Date && timeZone != null && Integer.valueOf(1).equals(timeZone.getTimeZoneTransType())) {
            LocalDateTime wallClock = LocalDateTime.ofInstant(((Date) value).toInstant(), TimeZone.getTimeZone(timeZone.getTimeZone()).toZoneId());
            return Date.from(wallClock.atZone(ZoneId.systemDefault()).toInstant());
        }
        return value;
    }

    private static Object normalize(Object value) {
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /**
     * If either side is a Number and the other is non-null, both go through toString into
     * BigDecimal, so 5, 5L and "5.00" are equal and "abc" never equals a number; otherwise
     * Objects.equals applies, and two nulls count as equal.
     */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b != null || b instanceof Number && a != null) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return Objects.equals(a, b);
    }

    private static Object toDate(Object value) {
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            return value;
        }
        String text = (String) value;
        try {
            // Text of ten characters or fewer uses the date pattern and longer text the date-time
            // pattern, both in the default time zone; unparseable text stays a string. A new
            // formatter is made on each call, so no SimpleDateFormat instance is shared, since
            // that class is not thread-safe.
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * 日期拆分：SN 为数字形式（202403），FN 为名称形式（2024年3月）
     */
    private static Object splitDate(Object value, SplitDateTypeEnum type) {
        if (!(value instanceof Date) || type == null) {
            return null;
        }
        // Uses the default zone. Parts are appended in year, quarter, month, day order when the
        // type name contains them, and quarter is (month + 2) / 3, so month 5 gives 2. Month is
        // zero-padded only in numeric form with a year, and day only in numeric form with a month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) value);
        String name = type.name();
        boolean number = name.startsWith("SN");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder text = new StringBuilder();
        if (name.contains("YEAR")) {
            text.append(year).append(number ? "" : "年");
        }
        if (name.contains("QUARTER")) {
            text.append((month + 2) / 3).append(number ? "" : "季度");
        }
        if (name.contains("MONTH")) {
            text.append(number && name.contains("YEAR") ? String.format("%02d", month) : month).append(number ? "" : "月");
        }
        if (name.contains("DAY")) {
            text.append(number && name.contains("MONTH") ? String.format("%02d", day) : day).append(number ? "" : "日");
        }
        return text.toString();
    }
}
