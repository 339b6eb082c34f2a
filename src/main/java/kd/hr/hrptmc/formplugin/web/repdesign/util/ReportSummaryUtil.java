/*
 * Builds the calculation input for summary (grouped) reports and runs it to produce result pages,
 * row counts and total rows. getReportCalculateInfo4Summary turns the configured rows, columns,
 * filters, advanced sorts and transposition into a ReportCalculateInfo. queryData4Summary gets a
 * RepCalculateService from ReportCalculateServiceFactory, may read tree-mode results from a page
 * cache under a distributed lock, and otherwise calculates a DataSet, directly or through the
 * query cache. getReportTotal and getReportTotalRows count rows or compute total rows; on error
 * code "ksqlQueryAgain" they switch algoX off on the shared param object and retry once. The
 * remaining helpers classify index fields by calculation method so summary algorithms skip
 * non-aggregate indexes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.model.RowSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.UserDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;

/**
 * Stateless static helper; it implements ReportManageConstants only to inherit its constants, and
 * every method works on the ReportQueryParamInfo or config objects passed in, several of which it
 * mutates.
 */
public class ReportSummaryUtil implements ReportManageConstants {

    private static final Log log = LogFactory.getLog(ReportSummaryUtil.class);

    /**
     * Private constructor so the utility class is never instantiated.
     */
    private ReportSummaryUtil() {
    }


    /**
     * 报表进行计算
     */
    public static ReportResult queryData4Summary(ReportQueryParamInfo reportQueryParamInfo) {

        // The factory yields null when there is nothing to calculate, and this method then returns
        // null instead of an empty result, so callers must check for null as getReportTotal does.
        RepCalculateService repCalculateService = ReportCalculateServiceFactory.getRepCalculateService(reportQueryParamInfo);
        // 空数据的情况
        if (repCalculateService == null) {
            return null;
        }
        ReportCalculateInfo calculateInfo = repCalculateService.getCalculateInfo();
        ReportResult reportResult = null;
        // Opens a timing section that logCost closes after the result is built, so the logged cost
        // covers cache lookup and calculation.
        calculateInfo.getCostTimeHelper().nestedStart();
        AdminOrgSummaryInfo adminOrgSummaryInfo = repCalculateService.getCalculateInfo().getAdminOrgSummaryInfo();
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // Tree display only exists when getReportCalculateInfo4Summary found the first row field
        // in "tree" display mode and attached an AdminOrgSummaryInfo.
        boolean isTreeShow = adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow();
        // The cached tree result is only tried when the caller asked for the cache, a page id
        // exists to key it, and the report is in tree mode.
        if (reportQueryParamInfo.getQueryCache() && HRStringUtils.isNotEmpty(reportQueryParamInfo.getPageId()) && isTreeShow) {
            log.info("try_to_get_tree_data_from_cache");
            // The lock name is per page, so requests for the same page do not read the tree cache
            // concurrently; try-with-resources releases the lock even if the cache read throws.
            try (DLock lock = DLock.create("admin_org_tree_data_lock_prefix_" + reportQueryParamInfo.getPageId())) {
                // Waits up to 3000 ms; if the lock is not obtained, reportResult stays null and
                // the method falls back to a full calculation below.
                if (lock.tryLock(3000L)) {
                    reportResult = AdminOrgCalHelper.getCacheCalResult(reportQueryParamInfo.getPageId(), adminOrgSummaryInfo);
                }
                // The insert-cache flag is cleared whenever this branch runs, whether or not the
                // lock was obtained or the cache returned data.
                adminOrgSummaryInfo.setInsertCache(false);
            }
        }
        if (reportResult == null) {
            int start = reportQueryParamInfo.getStart();
            int limit = reportQueryParamInfo.getLimit();
            // A tree needs every row to assemble the hierarchy, so paging is disabled with -1/-1,
            // which also forces the direct calculation path below.
            if (isTreeShow) {
                // 树形显示时查询全部数据
                start = -1;
                limit = -1;
            }
            // The Algo context is closed when the block ends, so the DataSet must be fully turned
            // into a ReportResult inside it.
            try (AlgoContext algoContext = Algo.newContext()) {
                RepQueryConfigBo repQueryConfigBo = AnalyseObjectService.getInstance().queryRepQueryConfigBo(
                        calculateInfo.getReportId(), new PageCache(reportQueryParamInfo.getPageId()));
                DataSet dataSet;
                // Direct calculation is used when the report has no id, the caller did not ask for
                // the cache, paging is disabled, or the query config disables caching; e.g. start
                // 0, limit 50, fromCache true and caching enabled take the cache-service branch.
                if (calculateInfo.getReportId() == null || !reportQueryParamInfo.getFromCache() || start == -1 || limit == -1
                        || !repQueryConfigBo.isEnableCache()) {
                    dataSet = repCalculateService.calculate(start, limit);
                } else {
                    RepQueryCacheService cacheService = new RepQueryCacheService(repQueryConfigBo, calculateInfo, new PageCache(reportQueryParamInfo.getPageId()));
                    dataSet = cacheService.calculateFromCache(start, limit);
                    // Switches to the service the cache actually used, so the calculate info and
                    // global context read afterwards belong to that calculation.
                    repCalculateService = cacheService.getRepCalculateService();
                }
                reportResult = AdminOrgCalHelper.buildReportResult(repCalculateService.getCalculateInfo(), reportQueryParamInfo.getPageId(), dataSet);
            } catch (KDBizException exception) {
                log.error("queryData4Summary_error:", exception);
                throw exception;
            } catch (Exception e) {
                log.error("queryData4Summary_error:", e);
                throw new KDBizException("queryData4Summary error!");
            }
        }
        // On the cache-hit path this is still the factory's service, which has not calculated, so
        // its global context may be absent and the ES parameters are then left untouched.
        CalculateContext globalContext = repCalculateService.getGlobalContext();
        if (globalContext != null) {
            ReportInfoUtil.setEsParam(globalContext.getComplexObjContext(), reportQueryParamInfo);
        }
        calculateInfo.getCostTimeHelper().logCost("buildReportResult", "buildReportResult");
        log.info("queryTreeData4Summary_id_is_{}_anObjId_is_{}_cost_time_list_{}", reportManageConfigInfo.getId(), calculateInfo.getAnObjRelId(), calculateInfo.getCostTimeHelper().getCostTimeMap().toString());
        log.info("reportResult_data_count_{}", reportResult.getDataCount());
        return reportResult;
    }

    /**
     * 构建执行计算的入参
     *
     * @param reportQueryParamInfo 执行计算的上下文
     * @return 执行计算的入参
     */
    public static ReportCalculateInfo getReportCalculateInfo4Summary(ReportQueryParamInfo reportQueryParamInfo) {
        // Returns null when neither rows nor columns are configured; queryData4Summary's factory
        // path treats that as empty data.
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        List<FieldInfo> columns = reportManageConfigInfo.getColumns();
        if (CollectionUtils.isEmpty(rows) && CollectionUtils.isEmpty(columns)) {
            return null;
        }
        ReportCalculateInfo reportCalculateInfo = new ReportCalculateInfo();
        // Opens the timing section closed by logCost at the end of this method.
        reportCalculateInfo.getCostTimeHelper().nestedStart();
        // 报表基本信息
        reportCalculateInfo.setReportId(reportManageConfigInfo.getId());
        // The caller's where filters seed the preset index filters here; the data filters built
        // later are also passed to setPresetIndexQFilters.
        reportCalculateInfo.setPresetIndexQFiltersByCopy(reportQueryParamInfo.getWhereQFilter());
        reportCalculateInfo.setPageId(reportQueryParamInfo.getPageId());
        reportCalculateInfo.setAlgoX(reportQueryParamInfo.getAlgoX());

        List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
        if (dimMaps == null) {
            // 避免空指针,给与空数据.
            dimMaps = Lists.newArrayListWithCapacity(10);
        }
        // Dimension maps keyed by preset index number; on duplicate numbers the first entry wins,
        // and a missing list becomes empty so lookups just return null.
        Map<String, DimMapBo> dimMapBoMap = dimMaps.stream().collect(Collectors.toMap(DimMapBo::getPreIndexNumber, Function.identity(), (k1, k2) -> k1));

        // 分析对象信息
        AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
        // The analysis object id is a string parsed to long only when non-empty; a non-numeric id
        // would throw NumberFormatException here.
        if (HRStringUtils.isNotEmpty(anObjDetailInfo.getAnObj().getId())) {
            reportCalculateInfo.setAnObjRelId(Long.parseLong(anObjDetailInfo.getAnObj().getId()));
        }

        // 分析对象下所有的计算字段，需要在构建指标时使用
        Map<String, CalculateFieldBo> allCalFields = anObjDetailInfo._getAllCalFields().stream()
                .collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity()));

        // 创建行字段列表
        if (!CollectionUtils.isEmpty(rows)) {
            // 获取行上所有的计算字段列表
            List<FieldInfo> calcFieldInfos = FieldInfoUtil.getAllRowCalcFields(rows);
            // 获取依赖字段列表
            List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFieldInfos, reportQueryParamInfo.isDataStore(), dimMapBoMap);
            log.info("ReportSummaryUtil summary getRowDependFields: {}", dependFields);

            List<ReportField> rowFieldList = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                RowFieldInfo rowFieldInfo = rows.get(i);
                // 树显示
                if (i == 0 && "tree".equals(rowFieldInfo.getGroupName().getDisplayMode())) {
                    AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
                    adminOrgSummaryInfo.setDate(new Date());
                    adminOrgSummaryInfo.setAdminOrgFieldAlias(rowFieldInfo.getGroupName().getNumber());
                    adminOrgSummaryInfo.setAdminOrgFieldFullPath(rowFieldInfo.getGroupName().getFieldPath());
                    adminOrgSummaryInfo.setTreeShow(true);
                    reportCalculateInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
                    log.debug("AdminOrgSummaryInfo:{}", adminOrgSummaryInfo);
                }
                // 构建分组字段
                FieldInfo groupName = rowFieldInfo.getGroupName();
                // Each field's dimension map is found by its number alias; a null result just
                // means the field has no mapped dimension.
                ReportDetailUtil.addRowField(rowFieldList, groupName, allCalFields, dimMapBoMap.get(groupName.getNumberAlias()));
                // algox
                if (groupName.getGroupField() && !SortEnum.NONE.getValue().equals(groupName.getSort())) {
                    reportCalculateInfo.setAlgoX(true);
                }

                // For merged rows, child fields are added recursively after the group field,
                // keeping list order group first, then children.
                if (rowFieldInfo._isMerge()) {
                    // 构建非分组字段
                    FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                        ReportDetailUtil.addRowField(rowFieldList, fieldInfo, allCalFields, dimMapBoMap.get(fieldInfo.getNumberAlias()));
                    });
                    // Merge type "2" also turns on algoX when the group field or any field in
                    // getGns is a grouping field.
                    if ("2".equals(rowFieldInfo.getMergeType())) {
                        boolean isAglo2 = groupName.getGroupField();
                        if (!isAglo2 && rowFieldInfo.getGns() != null) {
                            isAglo2 = rowFieldInfo.getGns().stream().anyMatch(FieldInfo::getGroupField);
                        }
                        if (isAglo2) {
                            reportCalculateInfo.setAlgoX(true);
                        }
                    }
                }
            }
            // 非聚合指标字段不需要排序
            rowFieldList.forEach(field -> {
                // Plain index fields have their sort cleared; only aggregate index fields keep a
                // sort order.
                if (field instanceof IndexField && !(field instanceof AggregateIndexField)) {
                    field.setSortord(null);
                }
            });
            // 钻取字段处理
            DrillingUtil.replaceDrillingField(reportManageConfigInfo, rowFieldList);

            // Dependency fields, after removeDuplicateDependFields filters them against the row
            // fields, come first, followed by all row fields in their built order.
            List<ReportField> mergedList = Stream.concat(TransformUtil
                            .removeDuplicateDependFields(dependFields, rowFieldList).stream(),
                    rowFieldList.stream()).collect(Collectors.toList());
            reportCalculateInfo.setRowFieldList(mergedList);

            //高级排序，设置行字段的排序
            List<AdvanceSortInfo> advanceSortRowList = reportManageConfigInfo.getReportConfig().getAdvanceSortRowList();
            if (CollectionUtils.isNotEmpty(advanceSortRowList)) {
                // The sort sequence is the position in the advanced sort list: for a list [x, y],
                // field x gets 0 and y gets 1; if a field is listed twice, the later position
                // wins.
                for (int i = 0; i < advanceSortRowList.size(); i++) {
                    for (ReportField reportField : mergedList) {
                        // 依赖字段不参与排序
                        if (!reportField.isDependField() && advanceSortRowList.get(i).getField().equals(reportField.getUniqueKey())) {
                            reportField.setSortSeq(i);
                        }
                    }
                }
            }
        }
        // 创建列字段列表
        if (!CollectionUtils.isEmpty(columns)) {
            // 获取列上所有的计算字段列表
            List<FieldInfo> calcFieldInfos = FieldInfoUtil.getAllColCalcFields(columns);
            // 获取依赖字段列表
            List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFieldInfos, reportQueryParamInfo.isDataStore(), dimMapBoMap);
            log.info("ReportSummaryUtil summary getColDependFields: {}", dependFields);

            List<ReportField> columnFieldList = new ArrayList<>();
            // Field source "0" becomes an entity property field and "1" a report field tied to its
            // calculated field; any other source adds no column but is still checked for algoX.
            columns.forEach(fieldInfo -> {
                if ("0".equals(fieldInfo.getFieldSrc())) {
                    columnFieldList.add(TransformUtil.fieldInfo2EntityPropField(fieldInfo));
                } else if ("1".equals(fieldInfo.getFieldSrc())) {
                    columnFieldList.add(TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber())));
                }
                if (fieldInfo.getGroupField() && !SortEnum.NONE.getValue().equals(fieldInfo.getSort())) {
                    reportCalculateInfo.setAlgoX(true);
                }
            });
            // 合计列字段
            ReportTotalColConfigBo algorithmCol = reportManageConfigInfo.getReportConfig().getAlgorithmCol();
            // Column summary settings are derived from the original columns, before dependency
            // fields are merged in.
            reportCalculateInfo.setColumnSummaryInfo(getColumnSummaryInfo(algorithmCol, rows, columns));
            // Same ordering as for rows: filtered dependency fields first, then the column fields.
            List<ReportField> mergedList = Stream.concat(TransformUtil
                            .removeDuplicateDependFields(dependFields, columnFieldList).stream(),
                    columnFieldList.stream()).collect(Collectors.toList());
            reportCalculateInfo.setColumnFieldList(mergedList);
            //高级排序，设置列字段的排序
            List<AdvanceSortInfo> advanceSortColList = reportManageConfigInfo.getReportConfig().getAdvanceSortColList();
            if (CollectionUtils.isNotEmpty(advanceSortColList)) {
                // Same rule as for rows: the list position becomes the sort sequence and
                // dependency fields are skipped.
                for (int i = 0; i < advanceSortColList.size(); i++) {
                    for (ReportField reportField : mergedList) {
                        // 依赖字段不参与排序
                        if (!reportField.isDependField() && advanceSortColList.get(i).getField().equals(reportField.getUniqueKey())) {
                            reportField.setSortSeq(i);
                        }
                    }
                }
            }
        }

        // 报表参数部分
        boolean addFilter = !"mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !"share".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !ReportDetailUtil.isDataExtract(reportManageConfigInfo);
        List<QFilter> newQFilter = ReportQueryFilterUtil.getDataFilter(reportQueryParamInfo, addFilter);
        reportCalculateInfo.setqFilterList(newQFilter);
        reportCalculateInfo.setPresetIndexQFilters(newQFilter);
        reportCalculateInfo.setJoinQFilterList(reportQueryParamInfo.getOnQFilter());
        // The filter list and the join filter list are each passed through copy() and stored
        // together as the origin filters, separate from the working filter lists.
        List<QFilter> originQFilters = Lists.newArrayListWithCapacity(10);
        if (reportCalculateInfo.getqFilterList() != null) {
            reportCalculateInfo.getqFilterList().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        if (reportCalculateInfo.getJoinQFilterList() != null) {
            reportCalculateInfo.getJoinQFilterList().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }

        reportCalculateInfo.setOriginFilters(originQFilters);

        // 行列转置
        ReportPivotUtil.handTransposeConfigInfoList(reportCalculateInfo, reportManageConfigInfo.getReportConfig().getRowColTransposition(), allCalFields);
        reportCalculateInfo.getCostTimeHelper().logCost("buildCalCalculateInfo", "buildCalCalculateInfo");
        return reportCalculateInfo;
    }


    /**
     * 得到子表合计总数
     *
     * @return 子表的总数
     */
    public static long getReportTotal(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // Applies the user's display scheme to the config in place, so every later step sees the
        // user's layout.
        UserDisplaySchemeService.handleUserReportManageConfigInfo(reportManageConfigInfo, reportQueryParamInfo.getUserDispScmId(), null);
        AdminOrgSummaryInfo adminOrgSummaryInfo = reportQueryParamInfo.getAdminOrgSummaryInfo();
        // In tree mode with report type "0", the total comes from the tree result, with cache
        // reading forced on and all summary levels shown; a null result falls through to the plain
        // count.
        if (adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow() && "0".equals(reportManageConfigInfo.getReportConfig().getType())) {
            reportQueryParamInfo.setQueryCache(true);
            adminOrgSummaryInfo.setShowAllSummaryLevel(true);
            ReportResult reportResult = ReportSummaryUtil.queryData4Summary(reportQueryParamInfo);
            if (reportResult != null) {
                List<CalResult> calResultList = reportResult.getCalResultList();
                return CalResult.getTreeShowTotalValue(calResultList);
            }
        }
        // A plain count; a missing service means nothing to count and yields 0.
        try {
            RepCalculateService repCalculateService = ReportCalculateServiceFactory.getRepCalculateService(reportQueryParamInfo);
            if (repCalculateService == null) {
                return 0;
            }
            return repCalculateService.count(reportQueryParamInfo.getStart(), reportQueryParamInfo.getLimit());
        } catch (KDBizException exception) {
            // Only error code "ksqlQueryAgain" retries, once, with algoX off on the caller's param
            // object; a second failure propagates, as does any other business exception.
            if ("ksqlQueryAgain".equals(exception.getErrorCode().getCode())) {
                log.info("aglox query error!", exception);
                //降级, 再次执行查询
                reportQueryParamInfo.setAlgoX(false);
                RepCalculateService repCalculateService = ReportCalculateServiceFactory.getRepCalculateService(reportQueryParamInfo);
                if (repCalculateService != null) {
                    return repCalculateService.count(reportQueryParamInfo.getStart(), reportQueryParamInfo.getLimit());
                }
            } else {
                throw exception;
            }
        }
        return 0;
    }


    /**
     * Returns an empty ReportInfo when totals are disabled; otherwise the total and total row,
     * with the same single algoX-off retry as getReportTotal.
     */
    public static ReportInfo getReportTotalRows(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        UserDisplaySchemeService.handleUserReportManageConfigInfo(reportManageConfigInfo, reportQueryParamInfo.getUserDispScmId(), null);
        ReportInfo reportInfo = new ReportInfo();
        if (!reportManageConfigInfo.getReportConfig().getTotal()) {
            return new ReportInfo();
        }
        try {
            reportInfo = getTotalAndTotalRow(reportQueryParamInfo);
        } catch (KDBizException exception) {
            if ("ksqlQueryAgain".equals(exception.getErrorCode().getCode())) {
                log.info("aglox query error!", exception);
                // 降级, 再次执行查询
                reportQueryParamInfo.setAlgoX(false);
                reportInfo = getTotalAndTotalRow(reportQueryParamInfo);
            } else {
                throw exception;
            }
        }
        return reportInfo;
    }

    /**
     * Returns null when there is no calculation service or no total DataSet.
     */
    private static ReportInfo getTotalAndTotalRow(ReportQueryParamInfo reportQueryParamInfo) {
        ReportInfo reportInfo = new ReportInfo();
        RepCalculateService repCalculateService = ReportCalculateServiceFactory.getRepCalculateService(reportQueryParamInfo);
        if (null == repCalculateService) {
            return null;
        }

        // The per-index summary functions must be set on the calculate info before totalCalculate,
        // which reads them through the RowSummaryInfo.
        Map<String, String> indexSummaryFunctionMap = getIndexSummaryFunctionMap(reportQueryParamInfo.getReportManageConfigInfo());
        RowSummaryInfo rowSummaryInfo = new RowSummaryInfo();
        rowSummaryInfo.setIndexFunctionMap(indexSummaryFunctionMap);
        repCalculateService.getCalculateInfo().setRowSummaryInfo(rowSummaryInfo);

        DataSet dataSet = repCalculateService.totalCalculate(reportQueryParamInfo.getStart(), reportQueryParamInfo.getLimit());
        if (null == dataSet) {
            return null;
        }
        ReportInfoUtil.setTotalAndTotalRow(reportInfo, dataSet, reportQueryParamInfo);
        return reportInfo;
    }


    /**
     * 获取所有的指标字段与字段算法的映射
     */
    public static Map<String, String> getIndexSummaryFunctionMap(ReportManageConfigInfo reportManageConfigInfo) {

        // Algorithms configured for the row index fields; if there are none, an immutable empty
        // map is returned.
        List<Map<String, String>> indexAlgorithmList = SummaryAlgorithmUtil.getIndexAlgorithmList(reportManageConfigInfo.getRows(), reportManageConfigInfo.getReportConfig().getIndexAlgorithmList());
        if (!CollectionUtils.isEmpty(indexAlgorithmList)) {

            // Filtering works on a copy so the list returned by SummaryAlgorithmUtil is never
            // changed.
            List<Map<String, String>> indexAlgorithmListCopy = new ArrayList<>(indexAlgorithmList);
            Map<String, CalculateFieldBo> calFieldMap = reportManageConfigInfo.getAssignObj()._getAllCalFields().stream()
                    .collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, bo -> bo));

            // 过滤auto 规则的汇总算法
            indexAlgorithmListCopy.removeIf(map -> {
                if ("auto".equals(map.get("algorithm"))) {
                    String key = map.get("indexField");
                    // Index field keys may carry a suffix after the escaped separator; only the
                    // part before it names the calculated field, e.g. "f1" + separator + "x" gives
                    // "f1".
                    if (key.contains("\u03b4")) {

                        key = key.split("\u03b4")[0];
                    }
                    CalculateFieldBo bo = calFieldMap.get(key);
                    return null != bo && ("summary".equals(bo.getCalMethod())
                            || CollectionUtils.isNotEmpty(bo.getRefPreIndexes()));
                }
                return false;
            });

            return SummaryAlgorithmUtil.indexAlgorithmList2Map(reportManageConfigInfo.getRows(), indexAlgorithmListCopy);
        }
        return Collections.emptyMap();
    }

    /**
     * Collects the unique aliases of row index fields (type "2") that must not be aggregated:
     * calculated fields with method "summary" or preset index references, or, if not a calculated
     * field, fields with source "2".
     */
    public static Set<String> getNonAggIndexAlias(ReportManageConfigInfo reportManageConfigInfo) {
        Map<String, CalculateFieldBo> calFieldMap = reportManageConfigInfo.getAssignObj()._getAllCalFields().stream()
                .collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, bo -> bo));
        Map<String, FieldInfo> rowFieldMap = FieldInfoUtil.getAllRowFieldMap(reportManageConfigInfo.getRows());

        // Sized for the worst case in which every row field qualifies.
        Set<String> nonAggIndexUniqueAliases = Sets.newHashSetWithExpectedSize(rowFieldMap.size());
        for (Map.Entry<String, FieldInfo> fieldInfoEntry : rowFieldMap.entrySet()) {
            FieldInfo fieldInfo = fieldInfoEntry.getValue();
            if ("2".equals(fieldInfo.getType())) {
                CalculateFieldBo bo = calFieldMap.get(fieldInfo.getNumber());
                if (bo != null) {
                    if ("summary".equals(bo.getCalMethod()) || CollectionUtils.isNotEmpty(bo.getRefPreIndexes())) {
                        nonAggIndexUniqueAliases.add(fieldInfoEntry.getKey());
                    }
                } else {
                    if ("2".equals(fieldInfo.getFieldSrc())) {
                        nonAggIndexUniqueAliases.add(fieldInfoEntry.getKey());
                    }
                }
            }
        }
        return nonAggIndexUniqueAliases;
    }

    /**
     * 获取列字段的小计、合计的表头名，小计的表头名列表，以及小计的指标字段与算法的映射
     */
    private static ColumnSummaryInfo getColumnSummaryInfo(ReportTotalColConfigBo algorithmCol, List<RowFieldInfo> rows,
                                                          List<FieldInfo> columns) {
        // No total-column config means no column summary, and null is stored on the calculate
        // info.
        if (null == algorithmCol) {
            return null;
        }
        ColumnSummaryInfo columnSummaryInfo = new ColumnSummaryInfo();
        columnSummaryInfo.setShowLocation(algorithmCol.getShowLocation());
        columnSummaryInfo.setShowSubTotalCol(algorithmCol.getShowSubTotalCol());
        columnSummaryInfo.setSubTotalColName(algorithmCol.getSubTotalColName());
        columnSummaryInfo.setShowTotalCol(algorithmCol.getShowTotalCol());
        columnSummaryInfo.setTotalColName(algorithmCol.getTotalColName());

        if (StringUtils.isNotEmpty(algorithmCol.getDimField())) {
            // Subtotal dimensions come from a comma-separated alias list; empty entries from
            // doubled commas are removed.
            List<String> subTotalLatitudes = new ArrayList<>(Arrays.asList(algorithmCol.getDimField().split(",")));
            subTotalLatitudes.removeIf(StringUtils::isEmpty);
            // 移出最后一级
            subTotalLatitudes.remove(columns.get(columns.size() - 1).getNumberAlias());
            List<String> numberAliasList = columns.stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            // Aliases not present among the columns are dropped; e.g. "a,,b,c" with columns [a, c]
            // becomes [a, b, c], then [a, b], then [a].
            subTotalLatitudes.removeIf(str -> !numberAliasList.contains(str));

            columnSummaryInfo.setSubTotalLatitudes(subTotalLatitudes);
        } else {
            // 未指定小计维度时为空列表
            columnSummaryInfo.setSubTotalLatitudes(new ArrayList<>(2));
        }
        // Subtotal index algorithms map to functions through the row fields, or an empty map when
        // none are configured, so the map is never null.
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(algorithmCol.getIndexAlgorithmList())) {
            Map<String, String> fieldAlgorithmMap = SummaryAlgorithmUtil.indexAlgorithmList2Map(rows, algorithmCol.getIndexAlgorithmList());
            columnSummaryInfo.setSubTotalIndexCalcFunctionMap(fieldAlgorithmMap);
        } else {
            columnSummaryInfo.setSubTotalIndexCalcFunctionMap(new HashMap<>(16));
        }

        return columnSummaryInfo;
    }


}
