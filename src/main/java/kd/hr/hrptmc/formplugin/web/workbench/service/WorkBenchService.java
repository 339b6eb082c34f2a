/*
 * Serves the workbench with a tracking report's layout and data. The configuration path resolves
 * the tracking report and its analysis report, loads the analysis object, and then fills one
 * WorkBenchConfigInfo: drilling settings first, then dimension and index fields that read those
 * drilling settings, then filters, texts and the report type. The data and count paths both build
 * a RepCalculateService from the query, which also writes the resolved analysis report id back
 * into the query, then read rows or a total inside an Algo context. Reference checks are passed
 * straight to WorkBenchRefChecker.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.exception.WorkBenchExceptionEnum;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.business.repdesign.util.FilterConfigUtil;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptStyleFormulaUtil;
import kd.hr.hrptmc.formplugin.web.workbench.util.TransferUtil;

/**
 * Holds no per-request state; each call loads what it needs, so one instance can serve several
 * queries, and it is handed to WorkBenchTopNHelper so top-N queries can reuse doQuery.
 */
public class WorkBenchService {
    private static final Log log = LogFactory.getLog(WorkBenchService.class);

    /**
     * Property path on the tracking report record that yields the analysis object id used for
     * field metadata and calculation config.
     */
    private static final String FIELD_ANOBJ_ID = "anobjid.id";


    /**
     * Throws error 001 when the tracking report is missing and error 002 when no analysis report
     * can be resolved; a workRptId of 0 picks the tracking report's first analysis report.
     */
    public WorkBenchConfigInfo getWorkBenchConfigInfo(long rptManageId, long workRptId) {
        WorkBenchConfigInfo workBenchConfigInfo = new WorkBenchConfigInfo();
        //查询跟踪报表
        DynamicObject rptManageDy = ReportManageService.getRptManage(rptManageId);
        if (rptManageDy == null) {
            throw new KDBizException(new ErrorCode("001", WorkBenchExceptionEnum.getDesc("001")));
        }
        DynamicObject workRptDy = 0L == workRptId ? ReportManageService.getFirstWorkRpt(rptManageId) : ReportManageService.getWorkRptById(workRptId);
        if (workRptDy == null) {
            throw new KDBizException(new ErrorCode("002", WorkBenchExceptionEnum.getDesc("002")));
        }
        // Replaces the passed id with the resolved one, so with an input of 0 the field parsing
        // and report config lookups below use the real first analysis report's id.
        workRptId = workRptDy.getLong("id");
        long anObjId = rptManageDy.getLong(FIELD_ANOBJ_ID);
        //查询分析对象
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetailContainsPreIdx(anObjId, rptManageId);

        // Must run before field parsing, because the dimension conversion there reads the drilling
        // map this step stores on the result.
        parseDrillingConfig(rptManageDy, anObjDetail, workBenchConfigInfo);
        parseFieldInfos(workRptId, workRptDy, anObjDetail, workBenchConfigInfo);

        // 过滤项
        List<FilterBo> filter = FilterConfigUtil.getFilterConfig(rptManageId, anObjDetail.getQueryFields());
        // The filter list is only set when the report has filter configuration; otherwise the
        // result keeps its own default.
        if (!CollectionUtils.isEmpty(filter)) {
            workBenchConfigInfo.setFilter(TransferUtil.filterBo2WorkBenchFilterInfo(filter));
        }
        workBenchConfigInfo.setName(LocaleStringUtils.getLocaleString(rptManageDy.getString("name")));
        workBenchConfigInfo.setDescription(LocaleStringUtils.getLocaleString(rptManageDy.getString("description")));

        // The report type comes from the analysis report's config record, which is looked up by
        // the resolved id.
        DynamicObject rptConfig = ReportManageService.getRptConfig(workRptId);
        workBenchConfigInfo.setReportType(rptConfig.getString("type"));
        return workBenchConfigInfo;
    }

    /**
     * Reads the drilling setting as JSON whose values are comma-separated dimension aliases, and
     * adds one workbench field for every alias mentioned, typed from the dimension's control and
     * complex type.
     */
    private void parseDrillingConfig(DynamicObject rptManageDy, AnObjDetailInfo anObjDetail, WorkBenchConfigInfo workBenchConfigInfo) {
        // 下钻
        String drillingDrlStr = rptManageDy.getString("drillingdrl");
        // Without a drilling setting nothing is stored or added, and the field parsing that
        // follows sees whatever drilling map the result already has.
        if (HRStringUtils.isEmpty(drillingDrlStr)) {
            return;
        }
        Map<String, String> drillingDrl = SerializationUtils.fromJsonString(drillingDrlStr, Map.class);
        workBenchConfigInfo.setDrillingDrl(drillingDrl);

        // Indexes the analysis object's dimensions by alias; Collectors.toMap throws
        // IllegalStateException if two dimensions share an alias.
        Map<String, DimensionFieldInfo> dimFieldNameMap = anObjDetail.getDimensionList().stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias,
                (dy) -> dy == null ? null : dy));
        drillingDrl.values().forEach(dimFieldName -> {
            // Each alias listed in the drilling setting must exist among the dimensions, since the
            // looked-up info is dereferenced without a null check; a value "a,b" adds two fields,
            // a then b.
            for (String fieldKey : dimFieldName.split(",")) {
                DimensionFieldInfo dimensionFieldInfo = dimFieldNameMap.get(fieldKey);
                // The parameter type derived from the control and complex type decides the
                // workbench field type passed to TransferUtil.getDimFieldType.
                ParamTypeEnum paramTypeEnum = ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(
                        dimensionFieldInfo.getControlType()), FieldComplexType.getEnum(dimensionFieldInfo.getComplexType()));
                workBenchConfigInfo.addField(new WorkBenchFieldInfo(fieldKey, dimensionFieldInfo.getFieldName(), TransferUtil.getDimFieldType(dimensionFieldInfo, paramTypeEnum.getType())));
            }
        });
    }

    /**
     * Collects dimension and index fields from the analysis report's row layout, then its column
     * layout, then the legend in its report config; list order follows that sequence, and the
     * legend contributes dimensions only.
     */
    private void parseFieldInfos(long workRptId, DynamicObject workRptDy, AnObjDetailInfo anObjDetail,
                                 WorkBenchConfigInfo workBenchConfigInfo) {
        List<WorkBenchDimFieldInfo> dimFieldInfos = new ArrayList<>(10);
        List<WorkBenchIdxFieldInfo> idxFieldInfos = new ArrayList<>(10);
        // 计算字段
        Map<String, Object> calFieldDataMap = RptAnObjUtil.collectCalFieldInfo(anObjDetail);

        // 行
        String rowStr = workRptDy.getString("row");
        if (StringUtils.isNotEmpty(rowStr)) {
            // Row fields are first given their names and alignment and have style formula display
            // names refreshed against the calculated fields, before being flattened into one list
            // covering all row fields.
            List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowStr, RowFieldInfo.class);
            FieldInfoUtil.handleRowFieldName(workRptId, rows, anObjDetail);
            FieldInfoUtil.handleRowFieldAlign(rows);
            RptStyleFormulaUtil.updateStyleFormulaDisplayName(rows, calFieldDataMap);
            List<FieldInfo> rowFieldInfos = new ArrayList<>(FieldInfoUtil.getAllRowFieldMap(rows).values());
            // Dimension conversion receives the drilling map so drilling information from the
            // earlier step can be attached to each dimension.
            dimFieldInfos.addAll(TransferUtil.dimensionField2WorkBenchDimFieldInfo(rowFieldInfos, workBenchConfigInfo.getDrillingDrl()));
            idxFieldInfos.addAll(TransferUtil.indexField2WorkBenchIdxFieldInfo(rowFieldInfos));
        }
        // 列
        String columnStr = workRptDy.getString("column");
        if (StringUtils.isNotEmpty(columnStr)) {
            List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(columnStr, FieldInfo.class);
            FieldInfoUtil.handleColFieldName(workRptId, columns, anObjDetail);
            dimFieldInfos.addAll(TransferUtil.dimensionField2WorkBenchDimFieldInfo(columns, workBenchConfigInfo.getDrillingDrl()));
            idxFieldInfos.addAll(TransferUtil.indexField2WorkBenchIdxFieldInfo(columns));
        }
        // The legend is stored on the report config record, not on the analysis report record that
        // holds the rows and columns.
        DynamicObject rptConfig = ReportManageService.getRptConfig(workRptId);
        // 分组信息
        String legendStr = rptConfig.getString("legend");
        if (StringUtils.isNotEmpty(legendStr)) {
            List<FieldInfo> fieldInfos = SerializationUtils.fromJsonStringToList(legendStr, FieldInfo.class);
            dimFieldInfos.addAll(TransferUtil.dimensionField2WorkBenchDimFieldInfo(fieldInfos, workBenchConfigInfo.getDrillingDrl()));
        }
        // Both lists are always set, empty when the report has no rows, columns or legend.
        workBenchConfigInfo.setDimensionList(dimFieldInfos);
        workBenchConfigInfo.setIndexList(idxFieldInfos);
    }

    /**
     * 根据条件查询明细数据
     */
    public WorkBenchDataInfo getReportInfo(WorkBenchQueryInfo workBenchQueryInfo) {
        WorkBenchDataInfo workBenchDataInfo = new WorkBenchDataInfo();
        if (workBenchQueryInfo == null) {
            return workBenchDataInfo;
        }

        log.info("workBenchQueryInfo:{}", workBenchQueryInfo);

        // 分页获取：当分页大小超过1000条时需要将排序条件设置为TopN List
        if (workBenchQueryInfo.getLimit() > 1000
                && (workBenchQueryInfo.getTopN() == null || !workBenchQueryInfo.getTopN().isEnabled())) {
            throw new KDBizException(new ErrorCode("004", WorkBenchExceptionEnum.getDesc("004")));
        }

        if (CollectionUtils.isEmpty(workBenchQueryInfo.getFieldNumbers())) {
            return workBenchDataInfo;
        }
        WorkBenchTopNInfo topN = workBenchQueryInfo.getTopN();
        if (topN != null && topN.isEnabled()) {
            return new WorkBenchTopNHelper(this).getReportInfoWithTopN(workBenchQueryInfo);
        }
        return doQuery(workBenchQueryInfo);
    }

    /**
     * Reads one page of calculated rows (start and limit from the query) and converts each into
     * the requested field numbers, skipping rows that belong to disabled administrative
     * organizations when the report asks to hide them.
     */
    protected WorkBenchDataInfo doQuery(WorkBenchQueryInfo workBenchQueryInfo) {
        WorkBenchDataInfo workBenchDataInfo = new WorkBenchDataInfo();
        RepCalculateService repCalculateService = buildRepCalculateService(workBenchQueryInfo);

        // Opening an Algo context in try-with-resources ties the DataSet's lifetime to this block,
        // so all rows are read and converted before it closes.
        try (AlgoContext algoContext = Algo.newContext()) {
            DataSet dataSet = repCalculateService.calculate(workBenchQueryInfo.getStart(), workBenchQueryInfo.getLimit());
            workBenchDataInfo.setHeadKeys(workBenchQueryInfo.getFieldNumbers());
            // The DataSet's actual column names are passed to the row conversion and also used to
            // confirm the organization column is present.
            List<String> fields = Arrays.asList(dataSet.getRowMeta().getFieldNames());
            // 禁用的行政组织不显示
            boolean showDisable = false;
            Map<Long, AdminOrg> adminOrgIdMap = Collections.emptyMap();
            String adminOrgIdFieldAlias = null;
            AdminOrgSummaryInfo adminOrgSummaryInfo = repCalculateService.getCalculateInfo().getAdminOrgSummaryInfo();
            if (adminOrgSummaryInfo != null) {
                showDisable = adminOrgSummaryInfo.getShowDisable();
                adminOrgIdMap = adminOrgSummaryInfo.getAdminOrgIdMap();
                adminOrgIdFieldAlias = adminOrgSummaryInfo.getAdminOrgSelectField();
            }
            // Hiding applies only when disabled organizations are not shown, the organization map
            // is non-empty, and the select field is named and present in the result columns; if
            // any of these fails, every row is kept.
            boolean hideDisableOrg = !showDisable && !adminOrgIdMap.isEmpty() && HRStringUtils.isNotEmpty(adminOrgIdFieldAlias) && fields.contains(adminOrgIdFieldAlias);

            for (Row row : dataSet) {
                if (hideDisableOrg) {
                    Long orgId = row.getLong(adminOrgIdFieldAlias);
                    // Rows with no organization id, or with an organization missing from the map,
                    // are kept; only known organizations marked not enabled are dropped.
                    if (orgId != null) {
                        AdminOrg adminOrg = adminOrgIdMap.get(orgId);
                        if (adminOrg != null && !adminOrg.getEnable()) {
                            // 不是启用状态的行政组织，则不展示
                            continue;
                        }
                    }
                }
                // Skipping happens after paging, so a page can hold fewer rows than the requested
                // limit, e.g. a limit of 50 with three disabled-organization rows yields 47.
                workBenchDataInfo.getData().add(TransferUtil.row2WorkBenchDataInfo(row, workBenchQueryInfo.getFieldNumbers(), fields));
            }
        } catch (KDBizException exception) {
            log.error("queryData4Summary_error:", exception);
            throw exception;
        } catch (Exception e) {
            log.error("queryData4Summary_error:", e);
            throw new KDBizException("queryData4Summary error!");
        }
        return workBenchDataInfo;
    }

    /**
     * 获取总数查询
     */
    public long getReportCount(WorkBenchQueryInfo workBenchQueryInfo) {
        if (workBenchQueryInfo == null) {
            return 0L;
        }
        log.info("getReportCount workBenchQueryInfo:{}", workBenchQueryInfo);
        if (CollectionUtils.isEmpty(workBenchQueryInfo.getFieldNumbers())) {
            return 0L;
        }
        RepCalculateService repCalculateService = buildRepCalculateService(workBenchQueryInfo);

        try (AlgoContext algoContext = Algo.newContext()) {
            // The total comes from RepCalculateService directly; the disabled-organization row
            // skipping done in doQuery is not applied in this method.
            return repCalculateService.count(-1, -1);
        } catch (KDBizException exception) {
            log.error("getReportCount error:", exception);
            throw exception;
        } catch (Exception e) {
            log.error("getReportCount error:", e);
            throw new KDBizException("getReportCount error!");
        }
    }

    /**
     * Shared by the data and count paths; throws error 001 or 002 like the configuration path and,
     * as a side effect, writes the resolved analysis report id back into the query.
     */
    private RepCalculateService buildRepCalculateService(WorkBenchQueryInfo workBenchQueryInfo) {
        //查询跟踪报表
        DynamicObject rptManageDy = ReportManageService.getRptManage(workBenchQueryInfo.getRptManageId());
        if (rptManageDy == null) {
            throw new KDBizException(new ErrorCode("001", WorkBenchExceptionEnum.getDesc("001")));
        }
        DynamicObject workRptDy = 0L == workBenchQueryInfo.getWorkRptId() ?
                ReportManageService.getFirstWorkRpt(workBenchQueryInfo.getRptManageId())
                : ReportManageService.getWorkRptById(workBenchQueryInfo.getWorkRptId());
        if (workRptDy == null) {
            throw new KDBizException(new ErrorCode("002", WorkBenchExceptionEnum.getDesc("002")));
        }
        // After this a query that arrived with workRptId 0 carries the first analysis report's id,
        // which the show flag below and the calculation builder rely on.
        workBenchQueryInfo.setWorkRptId(workRptDy.getLong("id"));
        ReportManageConfigInfo reportManageConfigInfo = ReportManageUtil.genRptMngCfgInfo(workBenchQueryInfo.getRptManageId(),
                rptManageDy.getLong(FIELD_ANOBJ_ID));

        // Work report ids in the config info are compared as strings, so the long id is converted
        // once before matching.
        String workRptIdStr = String.valueOf(workBenchQueryInfo.getWorkRptId());
        reportManageConfigInfo.getWorkRpt().forEach(workRptInfo -> {
            if (workRptIdStr.equals(workRptInfo.getWorkRptId())) {
                // Only the analysis report being queried is marked as shown, so the calculation
                // info is built for that report.
                workRptInfo.setShow(true);
            }
        });
        ReportCalculateInfo reportCalculateInfo = WorkBenchCalculateInfoBuilder.build(reportManageConfigInfo, workBenchQueryInfo,
                rptManageDy.getString("number"));
        log.info("reportCalculateInfo:{}", reportCalculateInfo);
        return new RepCalculateService(reportCalculateInfo);
    }

    /**
     * 检查报表及其经营分析引用
     *
     * @param rptManageId 跟踪报表Id
     * @param workRptId   分析报表Id
     * @return 是否存在报表引用
     */
    public static boolean checkWorkBenchReference(long rptManageId, long workRptId) {
        return WorkBenchRefChecker.checkWorkBenchReference(rptManageId, workRptId);
    }

    /**
     * Delegates unchanged to the reference check that asks the remote service's
     * checkReference4Report operation.
     */
    public static boolean checkWorkBenchReference4Offline(long rptManageId, long workRptId) {
        return WorkBenchRefChecker.checkWorkBenchReference4Offline(rptManageId, workRptId);
    }

    /**
     * 检查报表及其经营分析引用
     *
     * @param rptManageId 跟踪报表Id
     * @param workRptId   分析报表Id
     * @param fieldAlias  所要删除的字段Id
     * @param opType      操作类型 removeCata 移除类别 deleteField 删除字段 deleteTargetField 删除指标字段 deleteFilter 删除过滤项
     * @return 是否存在报表引用
     */
    public static boolean checkWorkBenchReference(long rptManageId, long workRptId, String fieldAlias, String opType) {
        return WorkBenchRefChecker.checkWorkBenchReference(rptManageId, workRptId, fieldAlias, opType);
    }
}
