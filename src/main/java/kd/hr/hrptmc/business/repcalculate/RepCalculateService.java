/*
 * Every public result comes from compute, which reads the analysis-object records once per
 * instance and then rebuilds columns and groups on each call. compute picks the columns, groups
 * records by row dimensions (one group per record for detail, one group for totals, or the org
 * tree), fills each group's cells, inserts transposed and pivot columns, sorts, applies vertical
 * proportions and lays cells out as rows. Group.cell computes pivot, path and tree-org cells on
 * demand. reader, records and treeDim are shared across calls; calculate and totalCalculate
 * replace globalContext afterwards.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.TransposeConfigInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportRow;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

/**
 * 报表计算服务：读取分析对象的数据，按过滤条件筛选；汇总表按行、列维度分组并聚合指标（sum、count、deCount、
 * avg、max、min），明细表逐行取值；预置指标按维度对应关系取参数计算；计算字段的公式由函数执行服务计算；然后排序、分页。
 * 结果集的列：各行字段（依赖字段除外）按顺序，基础资料维度后跟其 id 列；有列字段时每个列维度取值组合与每个指标
 * 一列（取值以 ε 相连，β 后为指标，η 为小计，θ 为合计）；没有列字段时最后是依赖字段；树形显示时另有组织长编码与组织 id 列
 */
public class RepCalculateService {

    /**
     * Extra column of the total row holding the number of result rows.
     */
    public static final String COUNT_FIELD = "REPORT_COUNT_FIELD";

    /**
     * Tree-mode column holding the org's long number.
     */
    public static final String ORG_LONG_NUMBER = "ROW_FIELD_ADMIN_ORG_LONG_NUMBER";

    /**
     * Tree-mode column holding the id of the org a row stands for.
     */
    public static final String ORG_ORIGINAL_ID = "ROW_FIELD_ADMIN_ORG_ORIGINAL_ID";

    /**
     * Report definition; its field lists and options are read again on every compute.
     */
    private final ReportCalculateInfo calculateInfo;

    /**
     * Replaced with a fresh context after each calculate or totalCalculate; count leaves it
     * unchanged.
     */
    private CalculateContext globalContext;

    /**
     * Created with records on the first compute and reused afterwards to resolve record paths.
     */
    private RepRowReader reader;

    /**
     * Read on the first compute and reused by every later call, including the total pass, so
     * filter changes on calculateInfo after that first call have no effect.
     */
    private List<DynamicObject> records;

    /**
     * Row dimension shown as the org tree; set by compute in tree mode and matched by identity in
     * Group.cell.
     */
    private ReportField treeDim;

    /**
     * 预置指标按参数计算的值
     */
    private final Map<String, Object> presetIndexValues = new HashMap<>();

    public RepCalculateService(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }

    /**
     * 计算后才有上下文
     */
    public CalculateContext getGlobalContext() {
        return globalContext;
    }

    /**
     * 结果的第 start 行起 limit 行；start 或 limit 小于 0 时为全部
     */
    public DataSet calculate(int start, int limit) {
        // Each call recomputes groups from the cached records and builds a new row list.
        Result result = compute(false);
        globalContext = new CalculateContext();
        List<Row> rows = result.rows;
        // Pages only when both values are non-negative; e.g. 10 rows with start 8 and limit 5 give
        // rows 8 and 9, and a start past the end gives an empty page.
        if (start >= 0 && limit >= 0) {
            rows = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        }
        return new DataSet(result.rowMeta, rows);
    }

    /**
     * 结果的行数（不分页）
     */
    public long count(int start, int limit) {
        // Paging arguments are ignored; this counts every result row.
        return compute(false).rows.size();
    }

    /**
     * 合计行：与结果相同的列加 REPORT_COUNT_FIELD（结果行数）；指标按行合计算法（RowSummaryInfo）合计各行的值，
     * 未指定或为 auto 时对全部数据按指标自身算法计算；维度为空
     */
    public DataSet totalCalculate(int start, int limit) {
        // Two passes: the grouped result supplies the row count and the rows for explicit
        // functions, and the single-group pass supplies totals over all records.
        Result result = compute(false);
        Result total = compute(true);
        Map<String, String> functions = calculateInfo.getRowSummaryInfo() == null ? Collections.emptyMap()
                : calculateInfo.getRowSummaryInfo().getIndexFunctionMap();
        String[] names = result.rowMeta.getFieldNames();
        Object[] values = new Object[names.length + 1];
        DataType[] types = new DataType[names.length + 1];
        for (int i = 0; i < names.length; i++) {
            types[i] = result.rowMeta.getDataType(i);
            Column column = result.columns.get(i);
            // Only index columns without a path get a total, pivot columns of a measure included;
            // dimension, id and tree columns stay null. Index i lines up in both passes because
            // the column list does not depend on allInOne.
            if (!(column.field instanceof IndexField) || column.pathOf != null) {
                continue;
            }
            // The function is looked up by the field's column name, so every pivot column of one
            // measure uses the same rule.
            String function = functions.get(column.field._getColumnName());
            if (HRStringUtils.isEmpty(function) || "auto".equals(function)) {
                // auto or unset takes the value from the single total group, e.g. an avg measure
                // gets the average over all records, not the average of row averages.
                values[i] = total.rows.isEmpty() ? null : total.rows.get(0).get(i);
            } else {
                int index = i;
                // An explicit function aggregates the unpaged row values, e.g. sum over rows 2,
                // null and 3 gives 5.
                values[i] = aggregate(function, result.rows.stream().map(row -> row.get(index)).collect(Collectors.toList()));
            }
        }
        String[] totalNames = java.util.Arrays.copyOf(names, names.length + 1);
        totalNames[names.length] = COUNT_FIELD;
        types[names.length] = DataType.LongType;
        // Counts grouped result rows, not source records.
        values[names.length] = (long) result.rows.size();
        RowMeta rowMeta = new RowMeta(totalNames, types);
        globalContext = new CalculateContext();
        return new DataSet(rowMeta, List.of(new ReportRow(rowMeta, values)));
    }

    /**
     * Null row or column lists count as empty so the loops below need no null checks.
     */
    private List<ReportField> rowFields() {
        return calculateInfo.getRowFieldList() == null ? List.of() : calculateInfo.getRowFieldList();
    }

    private List<ReportField> columnFields() {
        return calculateInfo.getColumnFieldList() == null ? List.of() : calculateInfo.getColumnFieldList();
    }

    private boolean isDetail() {
        // Report type "1" gives one row per record; any other value groups records.
        return "1".equals(calculateInfo.getReportType());
    }

    private AdminOrgSummaryInfo orgInfo() {
        return calculateInfo.getAdminOrgSummaryInfo();
    }

    private boolean isTree() {
        // Detail reports never use tree mode, even when the org info asks for it.
        return !isDetail() && orgInfo() != null && orgInfo().getTreeShow();
    }

    /**
     * 计算全部结果；allInOne 时不按行维度分组（合计行）
     */
    private Result compute(boolean allInOne) {
        // Reading and the org-based record filter happen only once per instance.
        if (records == null) {
            reader = new RepRowReader(calculateInfo.getAnObjRelId(), calculateInfo.getAnObjPivotService());
            records = reader.read(calculateInfo.getqFilterList(), calculateInfo.getJoinQFilterList());
            if (orgInfo() != null && orgInfo().getAdminOrgSelectFieldFullPath() != null) {
                Map<Long, AdminOrg> orgs = AdminOrgCalHelper.loadAdminOrgs();
                // a flat sheet keeps the chosen orgs' rows (a tree has them as its roots)
                if (!isTree() && orgInfo().getAdminOrgIds() != null && !orgInfo().getAdminOrgIds().isEmpty()) {
                    Set<Long> chosen = AdminOrgCalHelper.chosenOrgs(orgInfo(), orgs);
                    // Records whose org id is not in the chosen set are dropped.
                    records = records.stream().filter(record -> chosen.contains(orgId(record))).collect(Collectors.toList());
                }
                // Runs after the filter, so only orgs of the remaining records and their ancestors
                // are collected.
                fillOrgMap(orgs);
            }
        }
        List<ReportField> allFields = new ArrayList<>(rowFields());
        allFields.addAll(columnFields());
        // Column dimensions exclude depend fields; a pivot needs at least one and never applies to
        // detail reports.
        List<LatitudeField> colDims = columnFields().stream().filter(f -> !f.isDependField() && f instanceof LatitudeField)
                .map(LatitudeField.class::cast).collect(Collectors.toList());
        boolean pivot = !isDetail() && !colDims.isEmpty();
        List<Column> columns = new ArrayList<>();
        List<ReportField> measures = new ArrayList<>();
        // Fields consumed by a transpose, both its dimensions and its index keys, get no ordinary
        // column.
        Set<String> transposed = new HashSet<>();
        calculateInfo.getTransposeConfigInfoList().forEach(transpose -> {
            transpose.getDimFields().forEach(dim -> transposed.add(dim._getColumnName()));
            transposed.addAll(transpose.getIndexKeys());
        });
        // In pivot mode index fields are set aside as measures; column dimensions never get a
        // column here; every other field adds its value column, then an id column for base-data
        // dimensions and the org select column for the org field.
        for (ReportField field : allFields) {
            if (field.isDependField() || transposed.contains(field._getColumnName())) {
                continue;
            }
            if (pivot && field instanceof IndexField) {
                measures.add(field);
            } else if (!colDims.contains(field)) {
                addColumn(columns, new Column(field._getColumnName(), field, null));
                String idPath = idPath(field);
                if (idPath != null) {
                    addColumn(columns, new Column(idPath.substring(idPath.lastIndexOf('.') + 1).equals("boid")
                            ? idAlias(field, "boid") : idAlias(field, "id"), field, idPath));
                }
                if (orgInfo() != null && Objects.equals(orgInfo().getAdminOrgFieldAlias(), field.getFieldAlias())
                        && orgInfo().getAdminOrgSelectField() != null) {
                    addColumn(columns, new Column(orgInfo().getAdminOrgSelectField(), field, orgInfo().getAdminOrgSelectFieldFullPath()));
                }
            }
        }
        // Copy of the row columns before depend fields are appended; its size marks where
        // transposed and pivot columns are inserted.
        List<Column> rowColumns = new ArrayList<>(columns);
        if (!pivot) {
            // Depend fields come last, and only when there is no pivot.
            allFields.stream().filter(ReportField::isDependField).forEach(f -> addColumn(columns, new Column(f._getColumnName(), f, null)));
        }
        // Grouping uses the distinct dimension fields behind the row columns, so a base-data
        // dimension's id column adds no second key.
        List<ReportField> groupDims = rowColumns.stream().map(c -> c.field).filter(f -> f instanceof LatitudeField).distinct()
                .collect(Collectors.toList());
        if (isTree() && !groupDims.isEmpty()) {
            // Tree mode groups by the first row dimension only and remembers it as treeDim.
            groupDims = groupDims.subList(0, 1);
            treeDim = groupDims.get(0);
        }
        // The total pass also puts a detail report into a single group.
        boolean detailRows = isDetail() && !allInOne;
        // 分组
        Map<List<Object>, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            // Detail rows get a unique key (the running group count), the total pass one empty
            // key, and summaries the list of dimension values; e.g. records with dept A, A, B give
            // group [A] of two and group [B] of one.
            List<Object> key = detailRows ? List.of(groups.size()) : allInOne ? List.of()
                    : groupDims.stream().map(f -> value(record, f)).collect(Collectors.toList());
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(record);
        }
        if (isTree() && !allInOne) {
            // Tree mode replaces the groups above with org-based groups; the first element of each
            // key is stored as the group's tree org.
            groups = AdminOrgCalHelper.groupByOrgTree(records, record -> orgId(record), orgInfo());
        }
        List<Group> groupList = new ArrayList<>();
        for (Map.Entry<List<Object>, List<DynamicObject>> entry : groups.entrySet()) {
            Group group = new Group(entry.getValue(), values(entry.getValue(), allFields, detailRows));
            if (isTree() && !allInOne) {
                group.cells.put(AdminOrgCalHelper.TREE_ORG, entry.getKey().get(0));
            }
            groupList.add(group);
        }
        // 行列转置
        for (TransposeConfigInfo transpose : calculateInfo.getTransposeConfigInfoList()) {
            // Each transpose inserts right after the row columns, so a later transpose lands
            // before an earlier one.
            columns.addAll(rowColumns.size(), transposeColumns(transpose, allFields));
        }
        // 列维度
        List<Column> pivotColumns = new ArrayList<>();
        if (pivot) {
            pivotColumns = pivotColumns(colDims, measures, allFields);
            // Pivot columns go right after the row columns, ahead of any transposed columns.
            columns.addAll(rowColumns.size(), pivotColumns);
        }
        if (!isTree()) {
            // Tree order from the org grouping is kept; other reports sort by row fields.
            groupList.sort(comparator(rowFields()));
        }
        List<Column> finalColumns = new ArrayList<>(columns);
        if (isTree()) {
            finalColumns.add(new Column(ORG_LONG_NUMBER, null, null));
            finalColumns.add(new Column(ORG_ORIGINAL_ID, null, null));
        }
        // Must run before rows are built: it fills every group cell, including the ones computed
        // on demand, and turns proportion columns into shares.
        proportion(groupList, finalColumns);
        String[] names = finalColumns.stream().map(c -> c.name).toArray(String[]::new);
        DataType[] types = finalColumns.stream().map(this::dataType).toArray(DataType[]::new);
        RowMeta rowMeta = new RowMeta(names, types);
        List<Row> rows = new ArrayList<>();
        for (Group group : groupList) {
            Object[] values = new Object[finalColumns.size()];
            for (int i = 0; i < values.length; i++) {
                // Cells live in identity maps, so lookup needs the same Column or field object,
                // not an equal one.
                values[i] = group.cells.get(finalColumns.get(i));
            }
            rows.add(new ReportRow(rowMeta, values));
        }
        return new Result(rowMeta, rows, finalColumns);
    }

    /**
     * Names must stay unique; a later column with an existing name is dropped, so the first field
     * wins.
     */
    private static void addColumn(List<Column> columns, Column column) {
        if (columns.stream().noneMatch(c -> c.name.equals(column.name))) {
            columns.add(column);
        }
    }

    /**
     * 基础资料维度的 id 路径（末级换为 id），不是基础资料时为 null
     */
    private String idPath(ReportField field) {
        // Only latitude fields with a base-data number have an id path.
        if (!(field instanceof LatitudeField) || HRStringUtils.isEmpty(((LatitudeField) field).getBaseDataNumber())) {
            return null;
        }
        String path = ((LatitudeField) field).getPropFullPath();
        int dot = path.lastIndexOf('.');
        // e.g. dept.name becomes dept.id, and a path without a dot such as dept also becomes
        // dept.id.
        return dot > 0 ? path.substring(0, dot + 1) + "id" : path + ".id";
    }

    private static String idAlias(ReportField field, String id) {
        String alias = field.getFieldAlias();
        int dot = alias.lastIndexOf('.');
        // e.g. alias dept.name with id gives dept.id, and alias dept gives dept.id.
        return dot > 0 ? alias.substring(0, dot + 1) + id : alias + "." + id;
    }

    private Object value(DynamicObject record, ReportField field) {
        // Only EntityPropField values come from the record, resolved with the field's time zone;
        // other field kinds give null here.
        return field instanceof EntityPropField
                ? reader.resolve(record, ((EntityPropField) field).getPropFullPath(), ((EntityPropField) field).getTimeZoneInfo()) : null;
    }

    /**
     * 一组数据上各字段的值：维度取首行，指标按算法聚合，聚合计算字段先逐行计算公式再聚合，非聚合计算字段由本组的
     * 值计算公式；明细表逐行取值
     */
    private Map<Object, Object> values(List<DynamicObject> group, List<ReportField> fields, boolean detail) {
        // Identity map: keys are field and column objects, and TREE_ORG in tree mode.
        Map<Object, Object> cells = new IdentityHashMap<>();
        // Per-record field values keyed by field and record identity, reused for aggregation and
        // for the first-record value.
        Map<FieldRow, Object> rowValues = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> rowParams = new ArrayList<>();
        // Fields are evaluated in list order per record, so an aggregate formula sees only the
        // values of fields listed before it.
        for (DynamicObject record : group) {
            Map<String, Object> row = new HashMap<>();
            for (ReportField field : fields) {
                Object value = field instanceof AggregateIndexField
                        ? execute(((AggregateIndexField) field).getCalcFormulaInfo(), row) : value(record, field);
                // When two fields share an alias, formulas see the first field's value.
                row.putIfAbsent(field.getFieldAlias(), value);
                rowValues.put(new FieldRow(field, record), value);
            }
            rowParams.add(row);
        }
        for (ReportField field : fields) {
            Object value;
            // Dimensions take the first record's value; detail groups hold one record each.
            if (detail || !(field instanceof IndexField)) {
                value = group.isEmpty() ? null : rowValues.get(new FieldRow(field, group.get(0)));
                if (detail && field instanceof NonAggregateIndexField) {
                    // In detail reports non-aggregate formulas run on the single record's row
                    // values.
                    value = execute(((NonAggregateIndexField) field).getCalcFormulaInfo(), rowParams.get(0));
                }
            } else if (field instanceof NonAggregateIndexField) {
                // In summaries non-aggregate formulas are computed last, from the group's
                // aggregated values.
                continue;
            } else {
                List<Object> values = group.stream().map(record -> rowValues.get(new FieldRow(field, record))).collect(Collectors.toList());
                // e.g. sum over values 2, null and 3 gives 5, count gives 2.
                value = aggregate(function(field), values);
            }
            cells.put(field, value);
            params.putIfAbsent(field.getFieldAlias(), value);
        }
        // Preset values overwrite both cells and params, since they come from the service rather
        // than from records.
        for (ReportField field : fields) {
            if (field instanceof PresetIndexField) {
                Object value = presetIndexValue((PresetIndexField) field, fields, group);
                cells.put(field, value);
                params.put(field.getFieldAlias(), value);
            }
        }
        // Runs after presets, so a formula can use aggregated and preset index values alike.
        for (ReportField field : fields) {
            if (!detail && field instanceof NonAggregateIndexField) {
                Object value = execute(((NonAggregateIndexField) field).getCalcFormulaInfo(), params);
                cells.put(field, value);
                params.putIfAbsent(field.getFieldAlias(), value);
            }
        }
        return cells;
    }

    /**
     * 预置指标的值：按其维度对应关系取参数（行、列维度取本组数据该维度共同的值，取值不一时如合计行为 null；筛选维度取预置指标过滤条件中
     * 该字段的值，多个条件时为各值的列表），由预置指标按参数计算；没有维度对应关系时为 null
     */
    private Object presetIndexValue(PresetIndexField field, List<ReportField> fields, List<DynamicObject> group) {
        if (field.getDimMap() == null) {
            return null;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        for (DimMapEntryBo entry : field.getDimMap().getDimMapEntryBos()) {
            // "30" marks a filter dimension whose values come from the preset-index filters: two
            // matching conditions give a list of both values, one gives the value itself, none
            // gives null.
            if ("30".equals(entry.getDimRealFrom())) {
                List<Object> values = new ArrayList<>();
                calculateInfo.getPresetIndexQFilters().forEach(filter -> filterValues(filter, entry.getDimNumber(), values));
                params.put(entry.getPreIndexParam(), values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values);
            } else {
                // Other dimensions match a non-index field by unique key or alias; if no field
                // matches, the list is empty and the parameter is null.
                List<Object> values = fields.stream().filter(f -> !(f instanceof IndexField)
                        && (entry.getDimNumber().equals(f.getUniqueKey()) || entry.getDimNumber().equals(f.getFieldAlias()))).findFirst()
                        .map(dim -> group.stream().map(record -> value(record, dim)).distinct().collect(Collectors.toList())).orElse(List.of());
                // e.g. a group whose records all have dept A passes A; a mix of A and B passes
                // null.
                params.put(entry.getPreIndexParam(), values.size() == 1 ? values.get(0) : null);
            }
        }
        // Cached for this instance by index info plus the parameter map's text, so groups with
        // equal parameters share one service call.
        return presetIndexValues.computeIfAbsent(field.getPresetIndexInfo() + params,
                key -> new PresetIndexServiceHelper().queryPresetIndexValue(field.getPresetIndexInfo(), params));
    }

    /**
     * 过滤条件（含其嵌套条件）中该字段（别名或路径）的值
     */
    private void filterValues(QFilter filter, String alias, List<Object> values) {
        // Matches the condition's property against the alias and against the path reader.pathOf
        // gives for it.
        if (alias.equals(filter.getProperty()) || reader.pathOf(alias).equals(filter.getProperty())) {
            values.add(filter.getValue());
        }
        // Nested conditions are searched recursively, so each of them can add a value.
        filter.getNests(false).forEach(nest -> filterValues(nest.getFilter(), alias, values));
    }

    private static String function(ReportField field) {
        String function = field instanceof EntityPrimitiveIndexField ? ((EntityPrimitiveIndexField) field).getCalcFunction()
                : field instanceof AggregateIndexField ? ((AggregateIndexField) field).getCalcFunction() : null;
        // No function, or a field kind without one, defaults to sum.
        return HRStringUtils.isEmpty(function) ? "sum" : function;
    }

    private static Object execute(String expr, Map<String, Object> params) {
        // An empty formula gives null without calling the function service.
        return HRStringUtils.isEmpty(expr) ? null : ReportFunctionExecuteService.getInstance().execute(expr, params);
    }

    /**
     * 聚合：sum、count（非空个数）、deCount（去重个数）、avg、max、min；没有值时 sum、avg、max、min 为 null
     */
    static Object aggregate(String function, List<Object> values) {
        // Nulls are dropped before every function.
        List<Object> present = values.stream().filter(Objects::nonNull).collect(Collectors.toList());
        // Names match case-insensitively; an unknown name falls through to sum.
        switch (function.toLowerCase()) {
            case "count":
                return (long) present.size();
            case "decount":
            case "distinctcount":
                // Distinct by equals, e.g. 1, 1, 2 gives 2; values of different classes, such as
                // Long 1 and BigDecimal 1, count separately.
                return (long) new LinkedHashSet<>(present).size();
            case "max":
                return present.stream().max(RepCalculateService::compare).orElse(null);
            case "min":
                return present.stream().min(RepCalculateService::compare).orElse(null);
            case "avg":
                if (present.isEmpty()) {
                    return null;
                }
                BigDecimal sum = present.stream().map(RepCalculateService::decimal).reduce(BigDecimal.ZERO, BigDecimal::add);
                // DECIMAL64 keeps 16 significant digits, e.g. 1, 2, 2 gives 1.666666666666667.
                return sum.divide(BigDecimal.valueOf(present.size()), MathContext.DECIMAL64);
            default:
                // An empty group sums to null, while count of an empty group is 0.
                return present.isEmpty() ? null : present.stream().map(RepCalculateService::decimal).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
    }

    private static BigDecimal decimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Booleans count as 1 and 0; other values go through toString, so non-numeric text throws
        // NumberFormatException.
        return value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO) : new BigDecimal(value.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        // Null sorts after any value in ascending order, and two nulls are equal.
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by value, e.g. Integer 2 is below BigDecimal
            // 2.5.
            return decimal(a).compareTo(decimal(b));
        }
        // Same-class comparables use their own order; mixed types fall back to text order, where
        // "10" sorts before "9".
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * 排序：有排序方式（asc、desc、field 按另一字段、custom 按自定义顺序）的非依赖字段，先按高级排序序号，再按字段顺序
     */
    private Comparator<Group> comparator(List<ReportField> fields) {
        // Fields without a sort sequence go after numbered ones; equal sequences keep field order
        // because the stream sort is stable.
        List<ReportField> sorted = fields.stream()
                .filter(f -> !f.isDependField() && f.getSortord() != null && !"none".equals(f.getSortord()))
                .sorted(Comparator.comparing(f -> f.getSortSeq() == null ? Integer.MAX_VALUE : f.getSortSeq()))
                .collect(Collectors.toList());
        // Starts as all-equal, so with no sort fields the stable list sort keeps group order.
        Comparator<Group> comparator = (a, b) -> 0;
        for (ReportField field : sorted) {
            Function<Group, Object> key = group -> sortKey(group, field);
            // Descending for desc, or for a field sort whose referenced sort says desc; custom
            // orders ascend by list position.
            boolean desc = "desc".equals(field.getSortord()) || "field".equals(field.getSortord())
                    && field instanceof LatitudeField && ((LatitudeField) field).getFieldSort() != null
                    && "desc".equals(((LatitudeField) field).getFieldSort().getSort());
            Comparator<Group> next = (a, b) -> compare(key.apply(a), key.apply(b));
            comparator = comparator.thenComparing(desc ? (a, b) -> {
                Object ka = key.apply(a);
                Object kb = key.apply(b);
                // Nulls still go last when descending because only non-null comparisons are
                // negated.
                return ka == null || kb == null ? compare(ka, kb) : -compare(ka, kb);
            } : next);
        }
        return comparator;
    }

    private Object sortKey(Group group, ReportField field) {
        if (field instanceof LatitudeField && !group.records.isEmpty()) {
            LatitudeField latitude = (LatitudeField) field;
            DynamicObject first = group.records.get(0);
            if ("field".equals(field.getSortord()) && latitude.getFieldSort() != null) {
                // A field sort orders by another field's value read from the group's first record.
                return reader.resolve(first, reader.pathOf(latitude.getFieldSort().getNumber()));
            }
            if ("custom".equals(field.getSortord()) && latitude.getCustomSort() != null && latitude.getCustomSort().getValue() != null) {
                // Custom order matches the base-data id when there is an id path, else the cell
                // value; values not listed go last, e.g. list ["7","3"] puts 7 first, 3 second and
                // 9 after both.
                Object value = idPath(field) != null ? reader.resolve(first, idPath(field)) : group.cells.get(field);
                int index = latitude.getCustomSort().getValue().indexOf(value == null ? null : value.toString());
                return index < 0 ? Integer.MAX_VALUE : index;
            }
        }
        return group.cells.get(field);
    }

    /**
     * 列维度：每个取值组合与每个指标一列；按列字段的小计维度在该层之后加小计列，合计列在最后
     */
    private List<Column> pivotColumns(List<LatitudeField> colDims, List<ReportField> measures, List<ReportField> allFields) {
        ColumnSummaryInfo summary = calculateInfo.getColumnSummaryInfo();
        List<Column> columns = new ArrayList<>();
        List<Object> previous = null;
        // Combos arrive sorted; subtotal columns for a finished prefix are inserted before the
        // first column of the next combo.
        for (List<Object> key : combos(colDims, allFields)) {
            if (previous != null) {
                addSubTotals(columns, previous, key, colDims, measures, summary);
            }
            // Values are joined with ε and followed by β and the measure, e.g. combo [A, X] with
            // measure m gives AεXβm.
            String prefix = key.stream().map(String::valueOf).collect(Collectors.joining("\u03b5"));
            for (ReportField measure : measures) {
                // Level equals the dimension count, so a record must match every value of the
                // combo.
                columns.add(new Column(prefix + "\u03b2" + measure._getColumnName(), measure, null, colDims, key, colDims.size()));
            }
            previous = key;
        }
        if (previous != null) {
            // Closes the subtotals of the last combo; a null next ends every level.
            addSubTotals(columns, previous, null, colDims, measures, summary);
            if (summary != null && summary.getShowTotalCol()) {
                String name = name(summary.getTotalColName(), "合计", "RepCalculateService_1");
                for (ReportField measure : measures) {
                    // Total columns have an empty combo at level 0, so every record of the group
                    // counts.
                    columns.add(new Column("\u03b8" + name + "\u03b2" + measure._getColumnName(), measure, null, colDims, List.of(), 0));
                }
            }
        }
        return columns;
    }

    /**
     * 维度取值组合，按维度排序
     */
    private List<List<Object>> combos(List<LatitudeField> dims, List<ReportField> allFields) {
        // Distinct value lists over all records, in first-seen order before sorting.
        Map<List<Object>, List<DynamicObject>> combos = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            combos.computeIfAbsent(dims.stream().map(f -> value(record, f)).collect(Collectors.toList()), k -> new ArrayList<>()).add(record);
        }
        List<ReportField> fields = new ArrayList<>(allFields);
        fields.addAll(dims);
        // Each combo is valued like a group so the dimension sort sees the same cells rows do; the
        // dims are appended so their cells exist.
        List<Group> groups = combos.values().stream().map(rs -> new Group(rs, values(rs, fields, false))).collect(Collectors.toList());
        // Sorted by the dimension fields' own sort settings.
        groups.sort(comparator(new ArrayList<ReportField>(dims)));
        return groups.stream().map(group -> dims.stream().map(group.cells::get).collect(Collectors.toList())).collect(Collectors.toList());
    }

    /**
     * 行列转置的列：转置维度的每个取值组合与每个转置指标一列
     */
    private List<Column> transposeColumns(TransposeConfigInfo transpose, List<ReportField> allFields) {
        List<LatitudeField> dims = transpose.getDimFields().stream().filter(f -> f instanceof LatitudeField).map(LatitudeField.class::cast)
                .collect(Collectors.toList());
        // Names start with the dimension names joined by λ, then γ and the values, e.g. dims d1,
        // d2 with values A, X and index key k give d1λd2γAεXβk.
        String codes = dims.stream().map(ReportField::_getColumnName).collect(Collectors.joining("\u03bb"));
        List<Column> columns = new ArrayList<>();
        for (List<Object> key : combos(dims, allFields)) {
            String prefix = codes + "\u03b3" + key.stream().map(String::valueOf).collect(Collectors.joining("\u03b5"));
            for (String indexKey : transpose.getIndexKeys()) {
                // An index key that matches no field makes no column.
                allFields.stream().filter(f -> indexKey.equals(f._getColumnName())).findFirst().ifPresent(measure ->
                        columns.add(new Column(prefix + "\u03b2" + indexKey, measure, null, dims, key, dims.size())));
            }
        }
        return columns;
    }

    private void addSubTotals(List<Column> columns, List<Object> previous, List<Object> next, List<LatitudeField> colDims,
            List<ReportField> measures, ColumnSummaryInfo summary) {
        if (summary == null || !summary.getShowSubTotalCol()) {
            return;
        }
        // Levels are checked deepest first and skip the last dimension; e.g. with three dimensions
        // level 1 comes before level 0.
        for (int level = colDims.size() - 2; level >= 0; level--) {
            List<Object> prefix = previous.subList(0, level + 1);
            // Adds a subtotal only for dimensions listed in getSubTotalLatitudes when the prefix
            // ends, e.g. previous [A,X,p] and next [A,Y,q] close level 1 ([A,X]) but not level 0.
            if (summary.getSubTotalLatitudes().contains(colDims.get(level).getUniqueKey()) && (next == null || !prefix.equals(next.subList(0, level + 1)))) {
                String name = prefix.stream().map(String::valueOf).collect(Collectors.joining("\u03b5")) + "\u03b7"
                        + name(summary.getSubTotalColName(), "小计", "RepCalculateService_0");
                for (ReportField measure : measures) {
                    columns.add(new Column(name + "\u03b2" + measure._getColumnName(), measure, null, colDims, prefix, level + 1));
                }
            }
        }
    }

    private static String name(LocaleString name, String text, String key) {
        // The custom label wins when non-empty; otherwise the localized default text is used.
        return name != null && HRStringUtils.isNotEmpty(name.getLocaleValue()) ? name.getLocaleValue()
                : ResManager.loadKDString(text, key, "hrmp-hrptmc-business");
    }

    /**
     * 纵向占比：指标值除以全部组的合计
     */
    private void proportion(List<Group> groups, List<Column> columns) {
        for (Column column : columns) {
            // Only index columns flagged for vertical proportion and without a path, pivot columns
            // of such a measure included.
            if (column.field instanceof IndexField && ((IndexField) column.field).getVerticalProportion() && column.pathOf == null) {
                // Shares of the total over all groups at 4 decimals, e.g. values 1 and 3 give
                // 0.2500 and 0.7500; a zero total makes every share null.
                BigDecimal total = groups.stream().map(g -> g.cell(column, this)).filter(Objects::nonNull)
                        .map(RepCalculateService::decimal).reduce(BigDecimal.ZERO, BigDecimal::add);
                groups.forEach(g -> {
                    Object value = g.cell(column, this);
                    g.cells.put(column, value == null || total.signum() == 0 ? null : decimal(value).divide(total, 4, RoundingMode.HALF_UP));
                });
            }
        }
        // Fills remaining columns through Group.cell; putIfAbsent keeps values already set, such
        // as the shares above.
        groups.forEach(g -> columns.forEach(column -> g.cells.putIfAbsent(column, g.cell(column, this))));
    }

    private DataType dataType(Column column) {
        if (column.field == null) {
            return ORG_ORIGINAL_ID.equals(column.name) ? DataType.LongType : DataType.StringType;
        }
        if (column.pathOf != null) {
            // Id and path columns hold whatever the record gives, so their type stays open.
            return DataType.AnyType;
        }
        // In summaries the aggregation fixes the type: counts are Long, sum and avg BigDecimal,
        // while max and min keep the field's type.
        if (column.field instanceof IndexField && !isDetail()) {
            String function = function(column.field).toLowerCase();
            if ("count".equals(function) || "decount".equals(function) || "distinctcount".equals(function)) {
                return DataType.LongType;
            }
            if ("sum".equals(function) || "avg".equals(function)) {
                return DataType.BigDecimalType;
            }
        }
        String type = column.field.getFieldType();
        if ("integer".equals(type)) {
            return DataType.IntegerType;
        } else if ("long".equals(type)) {
            return DataType.LongType;
        } else if ("bigdecimal".equals(type)) {
            return DataType.BigDecimalType;
        } else if ("boolean".equals(type)) {
            return DataType.BooleanType;
        }
        // Any unlisted field type becomes StringType.
        return "date".equals(type) || "datetime".equals(type) ? DataType.DateType : DataType.StringType;
    }

    private Long orgId(DynamicObject record) {
        Object id = reader.resolve(record, orgInfo().getAdminOrgSelectFieldFullPath());
        // The org select path's value is parsed through its text into a Long.
        return id == null ? null : Long.valueOf(id.toString());
    }

    /**
     * 数据涉及的行政组织及其上级组织
     */
    private void fillOrgMap(Map<Long, AdminOrg> orgs) {
        Map<Long, AdminOrg> used = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            Long id = orgId(record);
            // Walks up through parents and stops at an org already collected or missing from the
            // loaded set, so shared ancestors are visited once.
            while (id != null && orgs.containsKey(id) && !used.containsKey(id)) {
                used.put(id, orgs.get(id));
                id = orgs.get(id).getParentOrg();
            }
        }
        orgInfo().setAdminOrgIdMap(used);
    }

    /**
     * 结果集的一列：字段的值，或字段所在行某路径的值（pathOf），或列维度某取值组合（前 level 级）下的指标值
     */
    private static final class Column {

        final String name;

        final ReportField field;

        /**
         * Record path whose value the column shows; null for field and pivot columns.
         */
        final String pathOf;

        /**
         * A record feeds a pivot column when its first level dimension values equal the first
         * level values of combo; level 0 matches every record.
         */
        final List<LatitudeField> colDims;

        final List<Object> combo;

        final int level;

        Column(String name, ReportField field, String pathOf) {
            this(name, field, pathOf, null, null, 0);
        }

        Column(String name, ReportField field, String pathOf, List<LatitudeField> colDims, List<Object> combo, int level) {
            this.name = name;
            this.field = field;
            this.pathOf = pathOf;
            this.colDims = colDims;
            this.combo = combo;
            this.level = level;
        }
    }

    /**
     * 一组数据及其各字段、各列的值
     */
    private final class Group {

        final List<DynamicObject> records;

        /**
         * Values keyed by field or Column identity, plus TREE_ORG in tree mode.
         */
        final Map<Object, Object> cells;

        Group(List<DynamicObject> records, Map<Object, Object> cells) {
            this.records = records;
            this.cells = cells;
        }

        /**
         * Order matters: stored cells first, then the tree columns, then the tree dimension's org
         * name or boid, then path columns, then field values, and last pivot cells computed from
         * matching records.
         */
        Object cell(Column column, RepCalculateService service) {
            if (cells.containsKey(column)) {
                return cells.get(column);
            }
            if (column.name.equals(ORG_ORIGINAL_ID) || column.name.equals(ORG_LONG_NUMBER)) {
                // TREE_ORG holds the org id compute stored for the group.
                Long id = records.isEmpty() ? null : (Long) cells.get(AdminOrgCalHelper.TREE_ORG);
                AdminOrg org = id == null ? null : service.orgInfo().getAdminOrgIdMap().get(id);
                return org == null ? null : column.name.equals(ORG_ORIGINAL_ID) ? id : org.getLongNumber();
            }
            if (cells.containsKey(AdminOrgCalHelper.TREE_ORG) && column.field == service.treeDim) {
                AdminOrg org = service.orgInfo().getAdminOrgIdMap().get((Long) cells.get(AdminOrgCalHelper.TREE_ORG));
                // The tree dimension shows the org's name, and its path columns the org's boid,
                // instead of record values.
                return org == null ? null : column.pathOf == null ? org.getName() : org.getBoid();
            }
            if (column.pathOf != null) {
                return records.isEmpty() ? null : service.reader.resolve(records.get(0), column.pathOf);
            }
            if (column.combo == null) {
                return cells.get(column.field);
            }
            // Each pivot cell recomputes all field values for its slice of the group, so cost
            // grows with pivot columns times groups.
            List<DynamicObject> part = records.stream().filter(record -> {
                for (int i = 0; i < column.level; i++) {
                    if (!Objects.equals(service.value(record, column.colDims.get(i)), column.combo.get(i))) {
                        return false;
                    }
                }
                return true;
            }).collect(Collectors.toList());
            List<ReportField> fields = new ArrayList<>(service.rowFields());
            fields.addAll(service.columnFields());
            return part.isEmpty() ? null : service.values(part, fields, false).get(column.field);
        }
    }

    /**
     * Key for one field's value in one record, compared by the identity of both, so records that
     * look equal stay separate.
     */
    private static final class FieldRow {

        final ReportField field;

        final DynamicObject record;

        FieldRow(ReportField field, DynamicObject record) {
            this.field = field;
            this.record = record;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FieldRow && ((FieldRow) o).field == field && ((FieldRow) o).record == record;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(field) * 31 + System.identityHashCode(record);
        }
    }

    /**
     * Rows and the columns behind them, aligned by index; totalCalculate reads columns by the same
     * positions as row values.
     */
    private static final class Result {

        final RowMeta rowMeta;

        final List<Row> rows;

        final List<Column> columns;

        Result(RowMeta rowMeta, List<Row> rows, List<Column> columns) {
            this.rowMeta = rowMeta;
            this.rows = rows;
            this.columns = columns;
        }
    }
}
