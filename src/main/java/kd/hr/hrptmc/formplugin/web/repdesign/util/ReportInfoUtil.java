/*
 * Builds the table result shown by the report designer: header rows, body rows, a separate total
 * row and tree children loaded one level at a time. getReportInfo works on a copy of the query
 * parameters. It adds analysis-object permission filters and picks summary or detail querying
 * through getReportResult, then builds the header before the body, because the header's key list
 * decides which values each body row keeps. It also caches the result field names under the query
 * key. setTotalAndTotalRow later polls that cache entry and removes it, so it reads the total data
 * set with the same column order as the page it belongs to.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.tracker.HRQueryLog;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjPermRuleService;
import kd.hr.hrptmc.business.repcalculate.chart.RptChartQueryAdapterFactory;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportRow;
import kd.hr.hrptmc.business.repdesign.UserDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;

/**
 * 构造报表结果体
 */
public class ReportInfoUtil implements ReportManageConstants {

    /**
     * Shared application cache that carries field-name lists from getReportInfo to
     * setTotalAndTotalRow, keyed by the query key.
     */
    private static final IHRAppCache CACHE = HRAppCache.get("hrptmc");

    private static final Log log = LogFactory.getLog(ReportInfoUtil.class);

    /**
     * Longest time setTotalAndTotalRow waits for cached field names: 5 minutes, which is 300000
     * ms.
     */
    private final static long MAX_WAIT_TIME = TimeUnit.MINUTES.toMillis(5);


    /**
     * Only static methods are offered, so no instances are created.
     */
    private ReportInfoUtil() {
    }

    /**
     * 报表取数
     *
     */
    public static ReportInfo getReportInfo(ReportQueryParamInfo rptQueryParamInfo) {
        // 最终结果集
        ReportInfo reportInfo = new ReportInfo();
        // A null parameter gives an empty ReportInfo with no head, body or size set.
        if (rptQueryParamInfo == null) {
            return reportInfo;
        }
        // Everything after this point changes the copy, except that the page id is still read from
        // the argument.
        ReportQueryParamInfo reportQueryParamInfo = ReportParamUtil.copyReportQueryParamInfo(rptQueryParamInfo);
        // The type is kept here because the chart adapter may change it. The type is set back to
        // this value before adaptChartData runs.
        String reportType = reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType();
        // Report types without a chart adapter get null and skip both chart steps.
        AbstractRptChartQueryAdapter chartQueryAdapter = RptChartQueryAdapterFactory.getChartQueryAdapter(reportType);
        if (chartQueryAdapter != null) {
            // 把 表格上字段 格式 转换成 图表上的 字段 格式
            chartQueryAdapter.assembleReportField(reportQueryParamInfo);
        }
        // 初始化查询跟踪配置
        HRQueryLog.initTrackConfig(reportQueryParamInfo.getReportManageConfigInfo().getId());
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // 应用用户个性化展示方案
        UserDisplaySchemeService.handleUserReportManageConfigInfo(reportManageConfigInfo, reportQueryParamInfo.getUserDispScmId(),rptQueryParamInfo.getPageId());
        // Permission filters are added only when the config is not a published query. The analysis
        // object id must be numeric, or Long.parseLong throws NumberFormatException.
        if (!reportManageConfigInfo.isPublishQuery()) {
            Long anObjId = Long.parseLong(reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getId());
            List<QFilter> anObjPermQFilters = AnObjPermRuleService.getInstance().getPermQFiltersForReportConfig(anObjId);
            reportQueryParamInfo.getWhereQFilter().addAll(anObjPermQFilters);
        }

        log.info("reportConfig:{}", SerializationUtils.toJsonString(reportManageConfigInfo.getReportConfig()));
        log.info("rows:{}", reportManageConfigInfo.getRows());
        log.info("columns:{}", reportManageConfigInfo.getColumns());
        log.info("dataFilter:{}", reportManageConfigInfo.getDataFilter());
        log.info("dimMaps:{}", reportManageConfigInfo.getCurWorkRpt().getDimMaps());
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getWhereQFilter())) {
            log.info("whereQFilterList:{}", reportQueryParamInfo.getWhereQFilter().toString());

        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getOnQFilter())) {
            log.info("onQFilterList:{}", reportQueryParamInfo.getOnQFilter().toString());
        }
        log.info("adminOrgSummaryInfo:{}", reportQueryParamInfo.getAdminOrgSummaryInfo());

        log.info("start:{}", reportQueryParamInfo.getStart());
        log.info("limit:{}", reportQueryParamInfo.getLimit());

        // With subtotals the page is fetched one row larger. The original limit is kept as the ES
        // limit, so the extra row only shows whether another page exists.
        boolean isSubTotal = ReportSubTotalHandler.getIsSubTotal(reportManageConfigInfo);
        ReportResult reportResult = null;
        if (isSubTotal) {
            // 多取一条，用于判断是否有下一页
            reportQueryParamInfo.setEsLimit(reportQueryParamInfo.getLimit());
            reportQueryParamInfo.setLimit(reportQueryParamInfo.getLimit() + 1);
        }
        try {
            reportResult = getReportResult(reportQueryParamInfo);
        } catch (KDBizException exception) {
            // 异步查询失败时降级为同步查询
            if ("ksqlQueryAgain".equals(exception.getErrorCode().getCode())) {
                // Only the "ksqlQueryAgain" code is retried, with AlgoX turned off. Any other
                // KDBizException code is thrown on to the caller.
                log.info("aglox query error!", exception);
                reportQueryParamInfo.setAlgoX(false);
                reportResult = getReportResult(reportQueryParamInfo);
            } else {
                throw exception;
            }
        }
        if (null == reportResult) {
            return reportInfo;
        }

        String[] fieldNames = reportResult.getRowMeta().getFieldNames();
        log.info("fieldNames:{}", Arrays.asList(fieldNames));
        // The field names are published for setTotalAndTotalRow, which waits on the same key and
        // removes the entry after reading it.
        if (StringUtils.isNotEmpty(reportQueryParamInfo.getQueryKey())) {
            CACHE.put(reportQueryParamInfo.getQueryKey(), SerializationUtils.toJsonString(Arrays.asList(fieldNames)));
        }

        int reportSize = reportResult.getCalResultList().size();
        reportInfo.setSize(reportSize);
        log.info("reportSize:{}", reportSize);

        // Worked example: limit 20 becomes 21; if 21 results come back, there is a next page.
        // Without subtotals this is always false.
        reportInfo.setHasNextPage(isSubTotal && (reportSize == reportQueryParamInfo.getLimit()));
        HRQueryLog.info("fieldNames:{}", Arrays.asList(fieldNames));
        // 表头
        List<ReportHeadRowInfo> headList = ReportHeadUtils.getHead(reportQueryParamInfo, fieldNames);
        List<String> keyList = ReportHeadUtils.getKeyList(headList);

        // 表体
        List<ReportBodyRowInfo> body;
        if (isTreeShow(reportManageConfigInfo)) {
            //返回树状表体
            body = ReportBodyUtils.getTreeBody(reportResult, reportQueryParamInfo, keyList);
        } else {
            //返回普通表体
            body = ReportBodyUtils.getBody(reportResult, reportQueryParamInfo, keyList);
        }

        // 拼装表头
        reportInfo.setHead(new ReportHeadInfo(headList, reportManageConfigInfo.getReportConfig().getHs()));
        // Column sizes are applied only after the head has been set on reportInfo, because the
        // call reads it from there.
        ReportHeadUtils.handlerColumnSize(reportManageConfigInfo.getCurWorkRpt().getColumnSize(), reportInfo);

        log.info("reportInfo.getHead:{}", SerializationUtils.toJsonString(reportInfo.getHead()));
        reportInfo.setBody(body);
        log.info("body.size:{}", body.size());

        // Hidden columns are removed from head and body together, which keeps the cell positions
        // of both aligned.
        RptHideColUtil.handleHideCol(reportInfo.getHead(), reportInfo.getBody(), reportManageConfigInfo);
        ReportJumpConfigService.getInstance().setTableHeadHyperLink(reportManageConfigInfo.getReportConfig(), reportInfo);
        if (chartQueryAdapter != null) {
            // The saved type is restored so that adaptChartData sees the report's own type and not
            // the one changed by assembleReportField.
            reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().setType(reportType);
            chartQueryAdapter.adaptChartData(reportQueryParamInfo, reportInfo);
        }
        // The ES sort values and after-keys, filled in by setEsParam during the query, are passed
        // on to the caller.
        reportInfo.setObjSortValueMap(reportQueryParamInfo.getObjSortValueMap());
        reportInfo.setAfterKeyMap(reportQueryParamInfo.getAfterKeyMap());
        return reportInfo;
    }

    /**
     * 判断首个行字段是否以树形展示
     */
    public static boolean isTreeShow(ReportManageConfigInfo reportManageConfigInfo) {
        // Only the first row field decides tree display. Without row fields the result is false.
        if (CollectionUtils.isNotEmpty(reportManageConfigInfo.getRows())) {
            RowFieldInfo rowFieldInfo = reportManageConfigInfo.getRows().get(0);
            DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
            if (null != drillingInfo && null != drillingInfo.getReplaceMap() && !drillingInfo.getReplaceMap().isEmpty()) {
                // The drilling replace map is keyed by number alias. A first row field that
                // drilling replaces is shown flat, even if its display mode is tree.
                if (drillingInfo.getReplaceMap().containsKey(rowFieldInfo.getGroupName().getNumberAlias())) {
                    // 该字段存在钻取替换时不按树形展示
                    return false;
                }
            }
            return "tree".equals(rowFieldInfo.getGroupName().getDisplayMode());
        }
        return false;
    }

    /**
     * 按层取数（只有汇总才支持）
     */
    public static List<ReportBodyRowInfo> getReportTreeChildrenInfo(ReportQueryParamInfo reportQueryParamInfo, String parentId) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        log.info("reportManageConfigInfo:{}", SerializationUtils.toJsonString(reportManageConfigInfo));
        log.info("adminOrgSummaryInfo:{}", reportQueryParamInfo.getAdminOrgSummaryInfo());

        // Only summary reports (type "0") can load children. Any other type throws.
        if ("0".equals(reportManageConfigInfo.getReportConfig().getType())) {
            // Paging is turned off with -1 for start and limit, and the query is told not to read
            // from cache, so the whole summary tree is computed again.
            reportQueryParamInfo.setQueryCache(true);
            reportQueryParamInfo.setStart(-1);
            reportQueryParamInfo.setLimit(-1);
            reportQueryParamInfo.setFromCache(false);
            ReportResult reportResult = ReportSummaryUtil.queryData4Summary(reportQueryParamInfo);
            if (reportResult != null) {
                RowMeta rowMeta = reportResult.getRowMeta();
                List<CalResult> calResultList = reportResult.getCalResultList();
                if (calResultList != null && !calResultList.isEmpty()) {
                    // Only the first top-level result is used as the parent, and its direct
                    // children become the returned rows.
                    CalResult parentResult = calResultList.get(0);
                    List<CalResult> childResultList = parentResult.getChildResultList();
                    if (childResultList != null && !childResultList.isEmpty()) {
                        List<Map<String, Object>> treeChildren = ReportBodyUtils.getTreeChildren(childResultList, rowMeta.getFieldNames(), parentId);
                        ReportBodyUtils.formatBody(reportManageConfigInfo, treeChildren, rowMeta);
                        List<ReportHeadRowInfo> headList = ReportHeadUtils.getHead(reportQueryParamInfo, rowMeta.getFieldNames());
                        List<String> keyList = ReportHeadUtils.getKeyList(headList);
                        // These keys are added after the header keys so that bodyMap2Info keeps
                        // tree identity and nesting on each row.
                        keyList.add("id");
                        keyList.add("adminOrgId");
                        keyList.add("children");
                        return ReportBodyUtils.bodyMap2Info(treeChildren, reportQueryParamInfo, keyList);
                    }
                }
            }
            // No result, no top-level row or no children all give null, not an empty list.
            return null;
        } else {
            throw new KDBizException(ResManager.loadKDString("明细表暂不支持树形展示", "", ""));
        }
    }

    /**
     * Polls the shared cache every 500 ms until a non-empty string appears or the timeout passes.
     * With MAX_WAIT_TIME this means about 600 checks over 5 minutes. It returns null on timeout or
     * when the thread is interrupted while sleeping.
     */
    public static String getValueFromCacheWithTimeout(String queryKey, long timeoutMilliseconds) {
        long endTime = System.currentTimeMillis() + timeoutMilliseconds;
        while (System.currentTimeMillis() < endTime) {
            String value = CACHE.get(queryKey, String.class);
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
            try {
                // Sleep for a short time before checking again to avoid busy-wait
                Thread.sleep(500); // Sleep for 500 milliseconds
            } catch (InterruptedException e) {
                // Handle thread interruption
                return null;
            }
        }
        return null; // Timeout reached, return null
    }

    /**
     * Builds the header and the single total row from the first row of an aggregated data set, and
     * reads the record count into the total. When a query key is set, it first waits for the field
     * names cached by getReportInfo so the columns match the page. Index cells that are not
     * aggregated are then worked out again from their expressions.
     */
    public static void setTotalAndTotalRow(ReportInfo reportInfo, DataSet dataSet, ReportQueryParamInfo reportQueryParamInfo) {
        // The Algo context is closed when the method leaves, also when it leaves with an error.
        try (AlgoContext actx = Algo.newContext()) {
            Iterator<Row> iterator = dataSet.iterator();
            List<Map<String, Object>> body = new ArrayList<>();
            RowMeta rowMeta = dataSet.getRowMeta();
            String[] fieldNames = rowMeta.getFieldNames();
            log.info("before replace, fieldNames:{},size{},queryKey:{}", Arrays.asList(fieldNames), fieldNames.length, reportQueryParamInfo.getQueryKey());
            if (StringUtils.isNotEmpty(reportQueryParamInfo.getQueryKey())) {
                String fieldName = getValueFromCacheWithTimeout(reportQueryParamInfo.getQueryKey(), MAX_WAIT_TIME);
                // If nothing arrives within the wait time, the data set's own field names are
                // used. The cache entry is removed once read, so a second call with the same key
                // waits again.
                if (StringUtils.isNotEmpty(fieldName)) {
                    List<String> fieldNameList = SerializationUtils.fromJsonStringToList(fieldName, String.class);
                    fieldNames = fieldNameList.toArray(new String[0]);
                    CACHE.remove(reportQueryParamInfo.getQueryKey());
                }

            }
            // Only the first row is read. It is kept so that its values can feed the expression
            // recalculation further down.
            Row row = null;
            log.info("after replace,fieldNames:{},size{}", Arrays.asList(fieldNames), fieldNames.length);
            // An empty data set still gives a total row, built from a blank ReportRow on the same
            // row meta, so the head and a count are still produced.
            if (dataSet.isEmpty()) {
                buildTotalBody(reportInfo, body, fieldNames, new ReportRow(rowMeta));
            } else {
                if (iterator.hasNext()) {
                    row = iterator.next();
                    buildTotalBody(reportInfo, body, fieldNames, row);
                }
            }

            ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
            ReportBodyUtils.formatBody(reportManageConfigInfo, body, rowMeta);
            List<ReportHeadRowInfo> headList = ReportHeadUtils.getHead(reportQueryParamInfo, fieldNames);
            reportInfo.setHead(new ReportHeadInfo(headList, reportManageConfigInfo.getReportConfig().getHs()));

            List<String> keyList = ReportHeadUtils.getKeyList(headList);
            List<ReportBodyRowInfo> newBody = ReportBodyUtils.bodyMap2Info(body, reportQueryParamInfo, keyList);

            Set<String> nonAggIndexAlias = ReportSummaryUtil.getNonAggIndexAlias(reportManageConfigInfo);

            Map<String, String> indexAlgorithmList2Map = SummaryAlgorithmUtil.indexAlgorithmList2Map(reportManageConfigInfo.getRows(), reportManageConfigInfo.getReportConfig().getIndexAlgorithmList());
            Map<String, FieldInfo> allRowFieldMap = FieldInfoUtil.getAllRowFieldMap(reportManageConfigInfo.getRows());

            // The number aliases share the cell order of each row, so position i in a row matches
            // alias i.
            List<String> numberAliasList = ReportHeadUtils.getNumberAliasList(headList);

            Set<String> needSubNonAggIndexs = new HashSet<>(8);
            for (ReportBodyRowInfo reportBodyRowInfo : newBody) {
                List<Object[]> rowInfoR = reportBodyRowInfo.getNr();
                for (int i = 0; i < rowInfoR.size(); i++) {
                    Object[] reportBodyCellInfo = rowInfoR.get(i);
                    String key = numberAliasList.get(i);
                    // Aliases are cut down to the plain field key. Worked example: "aβbαc" keeps
                    // "b", the part after β and then before α.
                    if (key.contains("β")) {
                        key = key.split("β")[1];
                    }
                    if (key.contains("α")) {
                        key = key.split("α")[0];
                    }
                    FieldInfo fieldInfo = allRowFieldMap.get(key);
                    if (fieldInfo != null) {
                        // Type "2" cells are indexes and keep their totals. Cells of other row
                        // fields are cleared, and keys not found among the row fields are left as
                        // they are.
                        if ("2".equals(fieldInfo.getType())) {
                            if (nonAggIndexAlias.contains(key)) {
                                String function = indexAlgorithmList2Map.get(key);
                                // 总计行把不聚合 且聚合算法是自动 的字段置为--
                                if (HRStringUtils.isEmpty(function) || "auto".equals(function)) {
                                    // A non-aggregated index whose algorithm is empty or "auto"
                                    // gets "--", and its key is marked for recalculation below.
                                    reportBodyCellInfo[0] = "--";
                                    needSubNonAggIndexs.add(key);
                                }
                            }
                        } else {
                            // 非指标直接清空
                            reportBodyCellInfo[0] = null;
                        }
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(needSubNonAggIndexs)) {
                try {
                    for (String indexKey : needSubNonAggIndexs) {
                        // For each marked index, the fields its expression depends on are looked
                        // up. Those present in the data set take their values from the first row,
                        // or null when the set was empty.
                        FieldInfo indexField = FieldInfoUtil.findField(indexKey, reportManageConfigInfo.getRows());
                        List<ReportField> dependFields = TransformUtil.getDependFields(reportManageConfigInfo.getAssignObj(), Collections.singletonList(indexField), false);
                        List<String> dependFieldKeys = dependFields.stream().map(ReportField::getFieldAlias).collect(Collectors.toList());
                        List<String> numberKeys = Arrays.asList(rowMeta.getFieldNames());
                        Map<String, Object> paramMap = new HashMap<>();
                        for (String key : dependFieldKeys) {
                            if (numberKeys.contains(key)) {
                                paramMap.putIfAbsent(key, row == null ? null : row.get(key));
                            }
                        }
                        // The calculated field with the same number is evaluated on these values.
                        // The result is written into the first total row, at the column of the
                        // index's number alias.
                        reportManageConfigInfo.getAssignObj().getReportCalFields().stream().filter(bo -> bo.getFieldNumber().equals(indexField.getNumber()))
                                .findAny().ifPresent(bo -> {
                                    Object val = ReportFunctionExecuteService.getInstance().execute(bo.getExpr(), paramMap);
                                    ((Object[]) newBody.get(0).getNr().get(numberAliasList.indexOf(indexField.getNumberAlias())))[0] = val;
                                });
                    }
                } catch (Exception ex) {
                    // Any failure is only logged. Cells not yet worked out keep "--".
                    log.error("needSubNonAggIndexs total error:", ex);
                }
            }

            reportInfo.setTotalRow(newBody);
            // Hidden columns are removed after the total row is set, using the header already
            // stored on reportInfo.
            RptHideColUtil.handleHideCol(reportInfo.getHead(), reportInfo.getTotalRow(), reportManageConfigInfo);
        }
    }

    /**
     * Turns one row into a map keyed by column position ("0", "1", …), following the order of
     * fieldNames. It sets the total from REPORT_COUNT_FIELD (null gives 0) and marks the map as a
     * total row with "t".
     */
    private static void buildTotalBody(ReportInfo reportInfo, List<Map<String, Object>> body, String[] fieldNames, Row row) {
        Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            try {
                // Columns the row cannot supply are skipped, so their position keys are missing
                // from the map.
                Object value = row.get(fieldNames[i]);
                resultMap.put(i + "", value);
            } catch (Exception e) {
            }
        }
        try {
            Object value = row.get("REPORT_COUNT_FIELD");
            if (value == null) {
                reportInfo.setTotal(0L);
            } else {
                // The count is parsed from its string form. A value that is not numeric leaves the
                // total unset, because the exception is swallowed.
                reportInfo.setTotal(Long.parseLong(String.valueOf(value)));
            }
        } catch (Exception e) {
        }
        // Both directions of the field-name key mapping go along with the row for later
        // formatting.
        Map<String, String> keyMap = ReportBodyUtils.getKeyMap(fieldNames);
        Map<String, String> keyMapReverse = ReportBodyUtils.getKeyMapReverse(fieldNames);
        resultMap.put("t", "true");
        resultMap.put("keyMap", keyMap);
        resultMap.put("keyMapRe", keyMapReverse);
        body.add(resultMap);
    }

    /**
     * 将ES分页参数写入查询参数
     */
    public static void setEsParam(HRComplexObjContext complexObjContext, ReportQueryParamInfo reportQueryParamInfo) {
        // Copies the ES paging state from the query context into the parameters. getReportInfo
        // later passes this state on to the ReportInfo it returns.
        Map<Integer, Object[]> objSortValueMap = complexObjContext.getObjSortValueMap();
        Map<Integer, Map<String, Object>> afterKeyMap = complexObjContext.getAfterKeyMap();
        reportQueryParamInfo.setObjSortValueMap(objSortValueMap);
        reportQueryParamInfo.setAfterKeyMap(afterKeyMap);
    }

    /**
     * 取数（汇总和明细）
     *
     */
    public static ReportResult getReportResult(ReportQueryParamInfo reportQueryParamInfo) {
        ReportResult reportResult;
        // Type "0" goes to the summary query; every other type goes to the detail query.
        if ("0".equals(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType())) {
            //汇总报表取数
            reportResult = ReportSummaryUtil.queryData4Summary(reportQueryParamInfo);
        } else {
            //明细报表取数
            reportResult = ReportDetailUtil.queryData4Detail(reportQueryParamInfo);
        }
        return reportResult;
    }

}
