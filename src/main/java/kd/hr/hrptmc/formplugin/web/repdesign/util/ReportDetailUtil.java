/*
 * Runs detail (row-type) report queries and supports paging through them in batches keyed by
 * master object ID. queryData4Detail serves a page either from the report's query cache or from a
 * full calculation. When a batch of master IDs is supplied, it narrows the query with an IN filter
 * and turns paging off. fetchMasterIdsByCursor runs queryData4Detail with cursor parameters, then
 * walks the returned rows once to collect distinct master IDs, a row count per ID, slave IDs from
 * ".id" columns, and whether more data remains. queryMasterIdsWithRowCount wraps that into
 * MasterIdWithCountInfo objects and starts a background task that only logs whether each
 * master/slave relation is 1:1 or 1:N. getReportCalculateInfo4Detail turns a report configuration
 * into a ReportCalculateInfo with the help of addRowField, addFormulaField and isDataExtract.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MasterIdWithCountInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;
import kd.hr.hrptmc.common.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.export.info.CursorQueryResult;

/**
 * 报表查看util类
 */
public class ReportDetailUtil implements ReportManageConstants {

    private static final Log log = LogFactory.getLog(ReportDetailUtil.class);

    /**
     * All members are static, so the class is never instantiated.
     */
    private ReportDetailUtil() {

    }


    /**
     * Returns the ReportResult for the parameter's start/limit window, or null when no calculation
     * service can be built. The cache path requires a non-null report id, fromCache set, neither
     * start nor limit equal to -1, and caching enabled in the query config. Every other case runs
     * the full calculation.
     */
    public static ReportResult queryData4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        int start = reportQueryParamInfo.getStart();
        int limit = reportQueryParamInfo.getLimit();

        // 优化：批量查询模式下，使用IN过滤实现精确查询，不需要分页
        List<Object> masterIdBatch = reportQueryParamInfo.getMasterIdBatch();
        // The IN filter is added to the caller's own where-filter list, so it stays on
        // reportQueryParamInfo after this method returns.
        if (!CollectionUtils.isEmpty(masterIdBatch)) {
            // 构造 IN 过滤器，直接在计算层过滤
            String masterPkFieldAlias = reportQueryParamInfo.getMasterPkFieldAlias();
            QFilter inFilter = new QFilter(masterPkFieldAlias, "in", masterIdBatch);
            reportQueryParamInfo.getWhereQFilter().add(inFilter);

            // 批量模式不需要分页，查询全部结果
            start = 0;
            // Setting limit to -1 also rules out the cache branch below, so a master-ID batch
            // always goes through the full calculation.
            limit = -1;
        }

        /**
         * 查询报表是否启用缓存模式，根据差异化配置进行查询
         */
        RepQueryConfigBo repQueryConfigBo = AnalyseObjectService.getInstance()
                .queryRepQueryConfigBo(reportQueryParamInfo.getReportManageConfigInfo().getId(), new PageCache(reportQueryParamInfo.getPageId()));
        if (reportQueryParamInfo.getReportManageConfigInfo().getId() != null && reportQueryParamInfo.getFromCache()
                && start != -1 && limit != -1 && repQueryConfigBo.isEnableCache()) {
            //使用缓存分页查询
            ReportCalculateInfo calculateInfo = ReportCalculateServiceFactory.getReportCalculateInfo(reportQueryParamInfo);
            RepQueryCacheService cacheService = new RepQueryCacheService(repQueryConfigBo, calculateInfo, new PageCache(reportQueryParamInfo.getPageId()));

           // The ReportResult is built inside the try block, so the DataSet is read before the
           // Algo context is closed.
           try (AlgoContext algoContext = Algo.newContext()) {
               DataSet dataSet = cacheService.calculateFromCache(start, limit);
               // 设置es查询参数
               CalculateContext globalContext = cacheService.getRepCalculateService().getGlobalContext();
               // On the cache path the global context may be null, so ES parameters are set only
               // when it exists. The calculation path below reads it without a check.
               if (globalContext != null) {
                   ReportInfoUtil.setEsParam(globalContext.getComplexObjContext(), reportQueryParamInfo);
               }
               return AdminOrgCalHelper.buildReportResult(calculateInfo, null, dataSet);
           }
        }
        //否则 使用原版计算逻辑
        RepCalculateService repCalculateService = ReportCalculateServiceFactory.getRepCalculateService(reportQueryParamInfo);
        // A null return propagates to callers; fetchMasterIdsByCursor treats it as an empty batch.
        if (repCalculateService == null) {
            return null;
        }
        try (AlgoContext algoContext = Algo.newContext()) {
            DataSet dataSet = repCalculateService.calculate(start, limit);
            //设置es查询参数
            ReportInfoUtil.setEsParam(repCalculateService.getGlobalContext().getComplexObjContext(), reportQueryParamInfo);
            return AdminOrgCalHelper.buildReportResult(repCalculateService.getCalculateInfo(), null, dataSet);
        }

    }

    /**
     * 游标分页查询主对象ID列表（含步骤1+2）
     * 使用PK游标方式代替OFFSET分页，规避大OFFSET全表扫描问题。
     * 通过将rowLimit放大10倍作为虚拟SQL LIMIT，再在内存中按PK去重，
     * 保证多行主对象被完整纳入同一批次，避免批次割裂。
     *
     * @param reportQueryParamInfo 原始查询参数（不含游标）
     * @param lastMaxId            上批最大主对象ID，null表示首页
     * @param rowLimit             期望的主对象数量（有效行数上限）
     * @return 主对象ID及其行数信息列表，最后一个元素携带hasMore信息
     */
    public static List<MasterIdWithCountInfo> queryMasterIdsWithRowCount(
            ReportQueryParamInfo reportQueryParamInfo, Object lastMaxId, int rowLimit) {
        // Example: if the cursor batch yields masters A (2 rows), B (1 row) and C (3 rows), the
        // result is [A:2, B:1, C:3]. Only C, the last element, has hasMore set, so callers read
        // the continuation flag from the last entry.
        CursorQueryResult cursorResult = fetchMasterIdsByCursor(reportQueryParamInfo, lastMaxId, rowLimit);
        if (cursorResult.masterIds.isEmpty()) {
            return Collections.emptyList();
        }
        // 将ID列表和行数Map转换为List<MasterIdWithCountInfo>格式
        List<Object> masterIds = cursorResult.masterIds;
        List<MasterIdWithCountInfo> result = new ArrayList<>(masterIds.size());
        for (int i = 0; i < masterIds.size(); i++) {
            Object id = masterIds.get(i);
            // Each ID in masterIds was added to rowCountMap in the same step, so the default of 0
            // should not occur for IDs taken from that list.
            MasterIdWithCountInfo info = new MasterIdWithCountInfo(id, cursorResult.rowCountMap.getOrDefault(id, 0));
            // 最后一个id携带hasMore信息
            if (i == masterIds.size() - 1) {
                info.setHasMore(cursorResult.hasMore);
            }
            result.add(info);
        }
        // 异步分析主从关系（不阻塞主流程）
        asyncAnalyzeMasterSlaveRelation(reportQueryParamInfo, result, cursorResult.slaveIdMap);
        return result;
    }

    /**
     * 异步分析主从关系，判断对象间是 1:1 还是 1:N
     * 在后台线程中执行，不阻塞主流程
     *
     * @param reportQueryParamInfo 报表查询参数信息
     * @param masterIdsWithCount   主对象ID及其行数信息
     * @param slaveIdMap           主对象ID -> 从对象ID映射
     */
    private static void asyncAnalyzeMasterSlaveRelation(
            ReportQueryParamInfo reportQueryParamInfo,
            List<MasterIdWithCountInfo> masterIdsWithCount,
            Map<Object, Map<String, List<Object>>> slaveIdMap) {
        // 获取 reportId 和 anObjId
        Long reportId = reportQueryParamInfo.getReportManageConfigInfo().getId();
        // reportId and anObjId are read on the calling thread before the task is submitted, so the
        // lambda captures fixed values.
        String anObjId = reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getId();

        // A missing reportId is checked before use. With no report or analysis
        // object, nothing is submitted.
        if (IDStringUtils.idEmpty(reportId) || IDStringUtils.idEmpty(anObjId)) {
            return;
        }

        // 获取主实体编码
        String masterEntityAlias = reportQueryParamInfo.getMasterEntityNumber();

        // 获取线程任务类型
        RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.MASTER_SLAVE_ANALYZE);

        // 提交异步任务
        HRThreadExecutorService.execute(() -> {
            // Any exception is logged and swallowed, so a failure on the worker thread never
            // reaches the caller. The request and operation contexts are taken from the submitting
            // thread and handed to the executor with the task.
            try {
                // 1. 查询报表关联的一级从实体信息
                QFilter[] filters = new QFilter[]{new QFilter("anobj", "=", Long.parseLong(anObjId))};
                // Reads the alias, entity number and join type of every relation row registered
                // for the analysis object in hrptmc_anobjentityrel.
                String selectFields = String.join(",", "joinentityid.entityalias", "joinentityid.entitynumber", "jointype");

                DynamicObjectCollection subEntities = QueryServiceHelper.query(
                        "hrptmc_anobjentityrel",
                        selectFields,
                        filters);
                // An analysis object with no relation rows produces no log output at all.
                if (subEntities == null || subEntities.isEmpty()) {
                    return;
                }

                // 2. 对每个一级从实体，分析是 1:1 还是 1:N
                for (DynamicObject dy : subEntities) {
                    String slaveAlias = dy.getString("joinentityid.entityalias");  // 一级从实体别名，例如 loaditem
                    String slaveEntityNumber = dy.getString("joinentityid.entitynumber");   // 一级从实体编码，例如bd_warehouse
                    String joinType = dy.getString("jointype");

                    if (HRStringUtils.isEmpty(slaveAlias)) {
                        continue;
                    }

                    // 3. 分析关系类型：判断是 1:1 还是 1:N（基于本地 slaveIdMap）
                    // slaveIdMap 中每个主对象对应映射的 key 是字段别名（如 bd_mat_supplier.id），值为该列取到的从实体ID
                    String slaveIdAlias = slaveAlias + "." + "id";
                    // A slave is 1:N as soon as any master in the batch has more than one
                    // collected value in its "alias.id" column. Example: master 7 with loaditem.id
                    // values [11, 12] marks loaditem as 1:N. Masters with no slave map are
                    // skipped.
                    boolean isOneToMany = false;
                    for (MasterIdWithCountInfo info : masterIdsWithCount) {
                        Map<String, List<Object>> slaveOfMaster = slaveIdMap.get(info.getMasterId());
                        if (slaveOfMaster == null) {
                            continue;
                        }
                        // 根据字段别名来取本地 slaveIdMap 中的数据
                        List<Object> slaveIds = slaveOfMaster.get(slaveIdAlias);
                        if (slaveIds != null && slaveIds.size() > 1) {
                            isOneToMany = true;
                            break;
                        }
                    }
                    String relation = isOneToMany ? "1:N" : "1:1";

                    // The result is only logged; no state or return value is changed.
                    log.info("  报表ID={} 分析对象ID={} 主实体={} 从实体={} 从实体别名={} 关联关系={} 对应关系={}",
                            reportId,
                            anObjId,
                            masterEntityAlias,
                            slaveEntityNumber,
                            slaveAlias,
                            joinType,
                            relation);
                }
            } catch (Exception e) {
                log.error("asyncAnalyzeMasterSlaveRelation error", e);
            }
        }, taskType, RequestContext.get(), OperationContext.get());

    }

    /**
     * 游标分页查询主对象ID列表（含步骤1+2）
     * <p>
     * 一次性准备好主对象ID列表、每个ID的行数和slave ID映射。
     * hasMore 判断：若实际加载的数据量 >= min(rowLimit*10, 500000) 条（即达到虚拟抓取上限），
     * 或批次已满后仍出现新主对象，则 hasMore=true。
     *
     * @param reportQueryParamInfo 原始查询参数
     * @param lastMaxId            上批最大主对象ID，null表示首页
     * @param rowLimit             期望的主对象数量（有效行数上限）
     * @return CursorQueryResult，包含主对象ID列表、每个ID的行数Map和slaveIdMap
     */
    private static CursorQueryResult fetchMasterIdsByCursor(ReportQueryParamInfo reportQueryParamInfo, Object lastMaxId, int rowLimit) {
        // The alias must match a column name in the result's RowMeta; otherwise an empty result is
        // returned further down.
        String masterPkFieldAlias = reportQueryParamInfo.getMasterPkFieldAlias();
        String masterPkType = reportQueryParamInfo.getMasterPkType();

        // 构造游标分页查询参数
        ReportQueryParamInfo idQueryParam = ReportParamUtil.buildCursorQueryParam(
                reportQueryParamInfo, masterPkFieldAlias, masterPkType, lastMaxId, rowLimit);

        // 执行游标查询
        ReportResult reportResult = queryData4Detail(idQueryParam);
        // A null result (no calculation service) or empty rows ends iteration with hasMore=false.
        if (reportResult == null || CollectionUtils.isEmpty(reportResult.getCalResultList())) {
            return new CursorQueryResult(Collections.emptyList(), Collections.emptyMap(), false);
        }

        // 实际加载数量已达到虚拟抓取上限 => 仍有更多数据，hasMore=true
        int expandedLimit = Math.min(rowLimit * 10, 500_000);
        // Example: rowLimit 1000 gives an expanded limit of 10000, and receiving 10000 rows means
        // the fetch was truncated. rowLimit 100000 is capped at 500000.
        boolean hasMore = reportResult.getCalResultList().size() >= expandedLimit;

        RowMeta rowMeta = reportResult.getRowMeta();
        int pkFieldIndex = rowMeta.getFieldIndex(masterPkFieldAlias);
        // If the PK column is missing, an empty result with hasMore=false is returned, which stops
        // the cursor.
        if (pkFieldIndex < 0) {
            log.warn("fetchMasterIdsByCursor: masterPkFieldAlias [{}] not found in rowMeta", masterPkFieldAlias);
            return new CursorQueryResult(Collections.emptyList(), Collections.emptyMap(), false);
        }

        // 一次遍历，同时提取主实体ID和从实体ID（LinkedHashSet 去重并保持顺序）
        // 根据 rowLimit 预估容量，避免大数据量下LinkedHashSet频繁扩容rehash（负载因子0.75）
        int masterCapacity = (int) (rowLimit / 0.75) + 1;
        // Example: rowLimit 1000 gives an initial capacity of 1334, enough for 1000 distinct
        // masters without a rehash.
        Set<Object> seen = new LinkedHashSet<>(masterCapacity);
        Map<Object, Integer> rowCountMap = new LinkedHashMap<>(masterCapacity);
        Map<Object, Map<String, List<Object>>> slaveIdMap = new LinkedHashMap<>(masterCapacity);

        // 预构建 slave .id 列索引→别名 映射，避免主循环中重复遍历 rowMeta
        // 预估容量：报表结果字段数通常较少，fieldCount/0.75+1 可容纳大部分场景
        int fieldCount = rowMeta.getFieldCount();
        int columnCapacity = (int) (fieldCount / 0.75) + 1;
        Map<Integer, String> slaveIdColumnMap = new LinkedHashMap<>(columnCapacity);
        // A slave ID column is one whose name contains a dot, ends with ".id" and is not the
        // master PK alias. For example, "loaditem.id" is collected, while the master's own "e3.id"
        // is not.
        for (int i = 0; i < fieldCount; i++) {
            String fieldAlias = rowMeta.getFieldName(i);
            if (fieldAlias != null && fieldAlias.contains(".") && fieldAlias.endsWith(".id")
                    && !fieldAlias.equals(masterPkFieldAlias)) {
                slaveIdColumnMap.put(i, fieldAlias);
            }
        }

        // 遍历计算结果，同时统计行数并提取从实体ID
        // totalRows 统计已纳入本批次的行数
        int totalRows = 0;
        for (CalResult calResult : reportResult.getCalResultList()) {
            Row row = calResult.getRowData();
            if (row == null) {
                continue;
            }
            // Normalizing makes Integer or String values from the row match the Long keys used in
            // seen and rowCountMap.
            Object idVal = normalizeId(row.get(pkFieldIndex), masterPkType);
            if (idVal == null) {
                continue;
            }
            // 到达行数上限且是新主对象 => 批次已满，停止加入
            if (totalRows >= rowLimit && !seen.contains(idVal)) {
                // Rows of a master already admitted are still accepted past rowLimit, so a master
                // is never split across batches. Example with rowLimit 3 and rows A, A, B, B, C:
                // both B rows are added (total 4), C stops the loop, and the result is [A:2, B:2]
                // with hasMore=true.
                hasMore = true;
                break;
            }
            seen.add(idVal);
            rowCountMap.merge(idVal, 1, Integer::sum);
            totalRows++;

            // 提前记录从实体ID（使用预构建索引，避免重复遍历 rowMeta）
            if (!slaveIdColumnMap.isEmpty()) {
                // The slave map is created only when slave columns exist. A master whose slave
                // values are all null still gets an empty inner map.
                Map<String, List<Object>> slaveMap = slaveIdMap.computeIfAbsent(idVal, k -> new LinkedHashMap<>());
                slaveIdColumnMap.forEach((colIdx, colAlias) -> {
                    Object slaveId = row.get(colIdx);
                    if (slaveId != null) {
                        slaveMap.computeIfAbsent(colAlias, k -> new ArrayList<>()).add(slaveId);
                    }
                });
            }
        }

        // The ID list keeps the order in which each master first appeared in the result rows.
        return new CursorQueryResult(new ArrayList<>(seen), rowCountMap, slaveIdMap, hasMore);
    }

    /**
     * 为主键追加升序排序的行字段。
     * <p>
     * 主实体类型从 EntityMetadataCache 获取，
     * 通过 masterEntityNumber 在运行时查询真实主键类型。
     *
     * @param param              查询参数
     * @param masterPkFieldAlias 主键别名（如 e3.id）
     */
    public static void appendPkAsc(ReportQueryParamInfo param, String masterPkFieldAlias) {
        // 从 ReportQueryParamInfo 获取主实体编码，运行时查真实PK类型
        String masterEntityNumber = param.getMasterEntityNumber();
        // Without a master entity number no sort row is added, and the query keeps its existing
        // ordering.
        if (masterEntityNumber == null) {
            log.warn("appendPkAsc: masterEntityNumber is null, skip. masterPkFieldAlias={}", masterPkFieldAlias);
            return;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(masterEntityNumber);
        if (mainEntityType == null) {
            log.warn("appendPkAsc: EntityMetadataCache not found for [{}], skip", masterEntityNumber);
            return;
        }
        // Any primary key type other than String is treated as long when building the sort field.
        boolean isLongPk = mainEntityType.getPrimaryKey().getPropertyType() != String.class;

        FieldInfo pkSortField = FieldInfoUtil.genIdFieldInfo(masterPkFieldAlias, isLongPk);
        pkSortField.setSort(SortEnum.ASC.getValue());
        // The ascending PK row is appended after the existing rows of the current work report,
        // changing the passed configuration in place.
        param.getReportManageConfigInfo().getCurWorkRpt().getRows().add(new RowFieldInfo(pkSortField));
    }

    /**
     * 确保ID值的类型与主对象类型一致
     */
    private static Object normalizeId(Object idVal, String masterPkType) {
        // Only the "long" type is converted. For example, Integer 5 becomes 5L and String "12"
        // becomes 12L. A non-numeric string throws NumberFormatException. Values of any other type
        // are returned unchanged.
        if (idVal == null) {
            return null;
        }
        if ("long".equals(masterPkType) && !(idVal instanceof Long)) {
            if (idVal instanceof Number) {
                return ((Number) idVal).longValue();
            }
            return Long.parseLong(String.valueOf(idVal));
        }
        return idVal;
    }

    public static ReportCalculateInfo getReportCalculateInfo4Detail(ReportQueryParamInfo reportQueryParamInfo) {

        // Returns null when the report has no row fields configured, since a row-type report
        // cannot be calculated without them.
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        ReportCalculateInfo reportCalculateInfo = new ReportCalculateInfo();
        reportCalculateInfo.setReportId(reportManageConfigInfo.getId());
        reportCalculateInfo.setPageId(reportQueryParamInfo.getPageId());
        // algoX starts from the request value. The steps below can only force it to true, never
        // back to false.
        reportCalculateInfo.setAlgoX(reportQueryParamInfo.getAlgoX());

        AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
        if (HRStringUtils.isNotEmpty(anObjDetailInfo.getAnObj().getId())) {
            // The analysis object id is parsed as a long, so a non-numeric id throws.
            reportCalculateInfo.setAnObjRelId(Long.parseLong(anObjDetailInfo.getAnObj().getId()));
        }
        // 预置维度过滤
        reportCalculateInfo.setPresetIndexQFilters(reportQueryParamInfo.getPreIdxQFilter());

        // 计算字段按分析对象获取的计算字段
        List<FieldInfo> calcFields = FieldInfoUtil.getAllRowCalcFields(rows);
        // Collectors.toMap without a merge function throws IllegalStateException if two calculated
        // fields share a field number.
        Map<String, CalculateFieldBo> allCalFields = anObjDetailInfo._getAllCalFields().stream()
                .collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity()));

        //预置维度字段映射信息Map
        List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
        if (dimMaps == null) {
            // A missing dimension mapping list is treated as empty, so the lookups below return
            // null instead of failing.
            dimMaps = Lists.newArrayListWithCapacity(10);
        }
        // When two mappings share a preset index number, the first one is kept.
        Map<String, DimMapBo> dimMapBoMap = dimMaps.stream().collect(Collectors.toMap(DimMapBo::getPreIndexNumber, Function.identity(), (k1, k2) -> k1));

        List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFields, reportQueryParamInfo.isDataStore(), dimMapBoMap);

        List<ReportField> rowFieldList = new ArrayList<>();
        for (RowFieldInfo rowFieldInfo : rows) {
            FieldInfo groupName = rowFieldInfo.getGroupName();
            // The dimension mapping is looked up by the group field's number alias and may be null
            // for fields without one.
            addRowField(rowFieldList, groupName, allCalFields, dimMapBoMap.get(groupName.getNumberAlias()));
            if (groupName.getGroupField()) {
                // 分组字段有排序时,使用X算法
                if (!SortEnum.NONE.getValue().equals(groupName.getSort())) {
                    reportCalculateInfo.setAlgoX(true);
                }
            }
            if (rowFieldInfo._isMerge()) {
                // Child fields of a merged row are added recursively, each with its own dimension
                // mapping looked up by number alias.
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(),
                        fieldInfo ->  addRowField(rowFieldList, fieldInfo, allCalFields, dimMapBoMap.get(fieldInfo.getNumberAlias())));
                // 转置为行且分组字段在转置字段中也需要算X算法
                if ("2".equals(rowFieldInfo.getMergeType())) {
                    // For merge type "2" (transposed to rows), the X algorithm is forced when the
                    // group name or any field in gns is a group field.
                    boolean hasGroupFieldInTrans = groupName.getGroupField();
                    if (!hasGroupFieldInTrans && rowFieldInfo.getGns() != null) {
                        hasGroupFieldInTrans = rowFieldInfo.getGns().stream().anyMatch(FieldInfo::getGroupField);
                    }
                    if (hasGroupFieldInTrans) {
                        reportCalculateInfo.setAlgoX(true);
                    }
                }
            }
        }

        // 去除已存在的依赖字段后，将其余依赖字段插入最前
        rowFieldList.addAll(0, TransformUtil.removeDuplicateDependFields(dependFields, rowFieldList));

        reportCalculateInfo.setReportType("1"); // 行表
        reportCalculateInfo.setRowFieldList(rowFieldList);

        // 高级排序行标识
        List<AdvanceSortInfo> advanceSortRowList = reportManageConfigInfo.getReportConfig().getAdvanceSortRowList();
        // Each field's sortSeq is its index in the advanced sort list, and dependency fields are
        // ignored. Example: for list [x, y], the field whose unique key is y gets sortSeq 1.
        if (CollectionUtils.isNotEmpty(advanceSortRowList)) {
            for (int i = 0; i < advanceSortRowList.size(); i++) {
                for (ReportField reportField : rowFieldList) {
                    if (!reportField.isDependField() && advanceSortRowList.get(i).getField().equals(reportField.getUniqueKey())) {
                        reportField.setSortSeq(i);
                    }
                }
            }
        }
        // Data filters are not added when the report is opened from mySubscribe or share, or when
        // isDataExtract reports an active extraction.
        boolean addFilter = !"mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom()) && !"share".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !isDataExtract(reportManageConfigInfo);
        List<QFilter> newQFilter = ReportQueryFilterUtil.getDataFilter(reportQueryParamInfo, addFilter);
        reportCalculateInfo.setqFilterList(newQFilter);
        reportCalculateInfo.setPresetIndexQFilters(newQFilter);
        reportCalculateInfo.setJoinQFilterList(reportQueryParamInfo.getOnQFilter());
        // Copies of the where and join filters are kept as originFilters, so later changes to the
        // live filter lists do not alter them.
        List<QFilter> originQFilters = Lists.newArrayListWithCapacity(10);
        if (reportCalculateInfo.getqFilterList() != null) {
            reportCalculateInfo.getqFilterList().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        if (reportCalculateInfo.getJoinQFilterList() != null) {
            reportCalculateInfo.getJoinQFilterList().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        reportCalculateInfo.setOriginFilters(originQFilters);

        //处理行列转置字段
        ReportPivotUtil.handTransposeConfigInfoList(reportCalculateInfo, reportManageConfigInfo.getReportConfig().getRowColTransposition(), allCalFields);
        // The X-algorithm detail optimization and transfer-field flags come straight from the
        // request parameters.
        reportCalculateInfo.setAlgoXDetailOptimize(reportQueryParamInfo.getAlgoXDetailOptimize());
        reportCalculateInfo.setTransferField(reportQueryParamInfo.isTransferField());
        return reportCalculateInfo;
    }

    /**
     * 将字段及其公式字段添加到字段集合中
     */
    public static void addRowField(List<ReportField> rowFieldList, FieldInfo fieldInfo,
                                   Map<String, CalculateFieldBo> allCalFields, DimMapBo dimMap) {
        // fieldSrc "0" is an entity property, "1" a calculated field looked up by number, and "2"
        // a calculated field with a dimension mapping. Any other value adds no field, but formula
        // fields from the style maps are still added.
        ReportField reportField = null;
        if ("0".equals(fieldInfo.getFieldSrc())) {
            // 实体属性字段
            reportField = TransformUtil.fieldInfo2EntityPropField(fieldInfo);
        } else if ("1".equals(fieldInfo.getFieldSrc())) {
            // 计算字段
            reportField = TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber()));
        } else if ("2".equals(fieldInfo.getFieldSrc())) {
            // 带维度映射的字段
            reportField = TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber()), dimMap);
        }
        if (null != reportField) {
            rowFieldList.add(reportField);
        }
        // Formula fields are appended right after their owning field, so each owner is followed by
        // the formulas it references.
        addFormulaField(rowFieldList, fieldInfo, allCalFields);
    }

    /**
     * 获取公式字段添加到字段集合中
     */
    public static void addFormulaField(List<ReportField> fieldList, FieldInfo fieldInfo,
                                       Map<String, CalculateFieldBo> allCalFields) {
        // Only style-map references whose type is "1" (formula) produce extra fields. All other
        // style maps are ignored.
        List<ReportStyleMapInfo> styleMapInfos = fieldInfo.getStyleMaps();
        if (CollectionUtils.isNotEmpty(styleMapInfos)) {
            // 获取公式字段
            for (ReportStyleMapInfo styleMapInfo : styleMapInfos) {
                // 1表示公式字段，只有公式字段需要使用
                if ("1".equals(styleMapInfo.getR().getT())) {
                    // The synthesized field is numbered by the reference value and declared as a
                    // sum-aggregated calculated field, so every formula goes through the
                    // calculated-field conversion. Its CalculateFieldBo is looked up by the same
                    // value and passed on as returned, even if absent.
                    FieldInfo tempFieldInfo = new FieldInfo();
                    tempFieldInfo.setNumberAlias(styleMapInfo.getR().getV());
                    // 全部当作计算字段，方便统一处理
                    tempFieldInfo.setFieldSrc("1");
                    tempFieldInfo.setType("2");
                    tempFieldInfo.setAlgorithm("sum");
                    // 公式字段统一转换为聚合字段
                    ReportField reportField2 = TransformUtil.fieldInfo2ReportField(tempFieldInfo,
                            allCalFields.get(styleMapInfo.getR().getV()));
                    fieldList.add(reportField2);
                }
            }
        }
    }
    /**
     * 判断是否是数据抽取任务
     */
    public static boolean isDataExtract(ReportManageConfigInfo reportManageConfigInfo) {
        // Only publish-query reports are checked; all others return false.
        if (reportManageConfigInfo.isPublishQuery()) {
            // 判断是否开启了数据抽取
            Long reportId = reportManageConfigInfo.getId();
            if (reportId != null) {
                // The report-level check returns true when the schedule config has enableextract
                // set and schedulestatus equals "2".
                DynamicObject config = ReportManageService.getParamConfigWithSchedule(reportId);
                if (config != null && config.getBoolean("enableextract")) {
                    String id = config.getString("schedulestatus");
                    if ("2".equals(id)) {
                        return true;
                    }
                }
            }
            // 判断分析对象是否开启抽取
            String id = reportManageConfigInfo.getAssignObj().getAnObj().getId();
            if (!HRStringUtils.isEmpty(id)) {
                // Falls back to the analysis object's extract config: open extraction with run
                // status "2" also returns true. A non-numeric object id throws here.
                long anObjRelId = Long.parseLong(id);
                AnObjExtractConfigBo anObjExtractConfig = AnObjDataExtractService.getInstance().getAnObjExtractConfig(anObjRelId);
                if (anObjExtractConfig != null && anObjExtractConfig.isOpenExtract()) {
                    if ("2".equals(anObjExtractConfig.getRunStatus())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
