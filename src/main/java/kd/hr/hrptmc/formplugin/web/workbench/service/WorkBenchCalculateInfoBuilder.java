/*
 * Turns a saved report design and a workbench query request into a ReportCalculateInfo ready for
 * calculation. build runs the steps in a fixed order. It splits the request filters into where and
 * join filters and ORs in per-app data permission rules. It then resolves the requested field
 * numbers against design rows, columns and analysis-object query fields, and merges the matches
 * with their dependent and preset-index dimension fields. Design advance sort and then user sort
 * are applied to the same merged list. An org summary, taken from the request or else from an
 * admin org filter, feeds the final data filter and the pivot service lookup.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.business.repdesign.util.QFilterUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterVestDateUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportPivotUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryFilterUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;
import kd.hr.hrptmc.formplugin.web.workbench.util.TransferUtil;

/**
 * 工作台报表计算信息构建器
 * 负责构建 ReportCalculateInfo
 */
class WorkBenchCalculateInfoBuilder {

	private static final Log log = LogFactory.getLog(WorkBenchCalculateInfoBuilder.class);

	/**
	 * Private constructor; the class is used only through its static build method.
	 */
	private WorkBenchCalculateInfoBuilder() {
	}

	/**
	 * 构建报表计算信息
	 *
	 * @param reportManageConfigInfo 报表管理配置信息
	 * @param workBenchQueryInfo     工作台报表查询对象
	 * @param rptNumber              报表编码
	 * @return 报表计算信息
	 */
	static ReportCalculateInfo build(ReportManageConfigInfo reportManageConfigInfo,
			WorkBenchQueryInfo workBenchQueryInfo, String rptNumber) {
		// Both lists are output parameters that handleQFilter fills. The where list then also
		// collects permission filters and feeds initReportCalculateInfo and the final data filter.
		List<QFilter> whereQFilter = new ArrayList<>(10);
		List<QFilter> onQFilter = new ArrayList<>(10);
		// handleQFilter removes group and grouped-date conditions from the request's own filter
		// list through an iterator, so workBenchQueryInfo.getFilters() is changed in place and
		// must be mutable.
		handleQFilter(workBenchQueryInfo, reportManageConfigInfo.getFilter(),
				reportManageConfigInfo.getAssignObj().getAnObjGroupFields(), whereQFilter, onQFilter);

		//添加权限过滤条件-----begin
		whereQFilter.addAll(buildPermissionFilters(workBenchQueryInfo.getPermAppId(), rptNumber));
		//添加权限过滤条件-----end

		List<RowFieldInfo> queryRowFieldList = buildQueryRowFieldList(workBenchQueryInfo.getFieldNumbers(),
				reportManageConfigInfo);
		// Runs after the permission filters are appended, so the preset index filter copy taken
		// inside already includes them.
		ReportCalculateInfo reportCalculateInfo = initReportCalculateInfo(reportManageConfigInfo, whereQFilter);

		// 当前组织概要化对象
		AdminOrgSummaryInfo adminOrgSummaryInfo = null;

		// If no requested field resolved, row fields, both sorts and the org summary are all
		// skipped, and adminOrgSummaryInfo stays null for the data filter and pivot lookup below.
		if (!CollectionUtils.isEmpty(queryRowFieldList)) {
			//构建预置指标维度转换映射
			Map<String, DimMapBo> dimMapBoMap = buildDimMapBoMap(reportManageConfigInfo);

			// Must follow initReportCalculateInfo, because the merge reads the report type and may
			// switch algoX on.
			List<ReportField> mergedList = buildMergedRowFields(reportCalculateInfo, queryRowFieldList,
					reportManageConfigInfo.getAssignObj(), dimMapBoMap);
			reportCalculateInfo.setRowFieldList(mergedList);

			// 构建高级排序
			applyAdvanceSort(mergedList, reportManageConfigInfo.getReportConfig().getAdvanceSortRowList());

			// 构建用户自定义排序
			applyUserDefinedSort(mergedList, workBenchQueryInfo.getSortFields(), queryRowFieldList, reportCalculateInfo);

			// 设置当前组织概要化对象
			adminOrgSummaryInfo = TransferUtil.workBenchAdminOrgInfo2adminOrgSummaryInfo(
					workBenchQueryInfo.getAdminOrgInfo());
			// Org info sent by the request takes priority. The setter runs even with null, so the
			// fallback below can still fill it in.
			reportCalculateInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
			// 如果前端未传递行组织信息，则尝试从过滤器获取
			if (adminOrgSummaryInfo == null) {
				// The fallback builds the summary from the design's admin org filter definition
				// and takes org ids only from where filters on the admin org select field.
				adminOrgSummaryInfo = buildAdminOrgSummaryInfo(reportManageConfigInfo.getFilter(), whereQFilter,
						reportManageConfigInfo.getRows());
				if (adminOrgSummaryInfo != null) {
					reportCalculateInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
				}
			}
		}

		// The final data filter combines the where filters with the design configuration and the
		// org summary. The same list serves the main query and the preset indexes, replacing the
		// copy stored at init.
		List<QFilter> newQFilter = ReportQueryFilterUtil.getDataFilter(reportManageConfigInfo, whereQFilter, Boolean.TRUE,
				adminOrgSummaryInfo);
		// 过滤条件同时设置给预置指标
		reportCalculateInfo.setqFilterList(newQFilter);
		reportCalculateInfo.setPresetIndexQFilters(newQFilter);

		// Join filters hold only the history time range filters produced from grouped date filters
		// in handleQFilter.
		reportCalculateInfo.setJoinQFilterList(onQFilter);
		// 设置时区
		List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
		// Runs after the row fields are set, so the merged list, including dependent and dimension
		// fields, gets time zone handling. Column fields are not set anywhere in this class.
		DateTimeFieldTimeZoneUtil.setFieldTimeZone(queryFields, reportCalculateInfo.getRowFieldList(), reportCalculateInfo.getColumnFieldList());
		AnalyseObjectPivotService anObjPivotService = ReportPivotUtil.getAnObjPivotQueryService(reportCalculateInfo,
				reportManageConfigInfo, adminOrgSummaryInfo);
		// A null service leaves the pivot flag and service at whatever ReportCalculateInfo holds
		// by default.
		if (anObjPivotService != null) {
			reportCalculateInfo.setAnObjPivotService(anObjPivotService);
			reportCalculateInfo.setAnObjPivot(Boolean.TRUE);
		}

		// "filesource" analysis objects force algoX off, overriding any true value set earlier by
		// grouped row sorts or user sorts, so this check must stay after them.
		if (HRStringUtils.equals(reportManageConfigInfo.getAssignObj().getAnObjType(), "filesource")) {
			reportCalculateInfo.setAlgoX(Boolean.FALSE);
		}
		return reportCalculateInfo;
	}

	/**
	 * 构建权限过滤条件列表
	 *
	 * @param permAppId 权限ID列表，逗号分隔
	 * @param rptNumber 报表编码，作为权限对象使用
	 * @return 权限过滤条件列表
	 */
	private static List<QFilter> buildPermissionFilters(String permAppId, String rptNumber) {
		// A null or empty app id string means no permission filter is added at all.
		if (StringUtils.isEmpty(permAppId)) {
			return Collections.emptyList();
		}

		// For example "a, ,b" splits into three entries. The blank middle one is skipped after
		// trimming, so only two service calls are made.
		String[] appIds = permAppId.split(",");
		List<QFilter> permFilters = new ArrayList<>(appIds.length);

		for (String appId : appIds) {
			String trimmedAppId = appId.trim();
			if (trimmedAppId.isEmpty()) {
				continue;
			}

			// One remote call per app id, passing the current user, the app id, the report number
			// as permission object and fixed arguments as they stand. A null result means no rule
			// for that app.
			QFilter pf = (QFilter) HRMServiceHelper.invokeHRMPService(
					"hrcs",
					"IHRCSDataPermissionService",
					"getDataRule",
					new Object[]{
							RequestContext.get().getCurrUserId(),
							trimmedAppId,
							rptNumber,
							"47150e89000000ac",
							null
					}
			);

			if (pf != null) {
				permFilters.add(pf);
			}
		}
		if (permFilters.isEmpty()) {
			return Collections.emptyList();
		} else {
			// Rules from several apps are ORed. With filters A, B and C the result is (A or B) or
			// C, so a row allowed under any app passes. The single returned filter is later ANDed
			// with the other where filters.
			QFilter unionFilter = permFilters.get(0);
			for (int i = 1; i < permFilters.size(); i++) {
				unionFilter = unionFilter.or(permFilters.get(i));
			}
			return Collections.singletonList(unionFilter);
		}
	}

	/**
	 * 构建工作台查询行过滤项
	 *
	 * @param fieldNumbers           字段编码列表
	 * @param reportManageConfigInfo 报表管理配置信息
	 * @return 行过滤列表
	 */
	private static List<RowFieldInfo> buildQueryRowFieldList(List<String> fieldNumbers,
			ReportManageConfigInfo reportManageConfigInfo) {
		// Output keeps the request order. Numbers that match nothing are dropped silently, so the
		// list can be shorter than fieldNumbers, or empty.
		List<RowFieldInfo> queryRowFieldList = new ArrayList<>(fieldNumbers.size());
		List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
		List<FieldInfo> columns = reportManageConfigInfo.getColumns();
		List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();

		for (String queryField : fieldNumbers) {
			// Lookup priority is design rows first, then columns by number alias, then
			// analysis-object query fields by field path. The first match wins.
			FieldInfo fieldInfo = FieldInfoUtil.findField(queryField, rows);
			if (fieldInfo == null) {
				// A matching column is wrapped as a RowFieldInfo below, so a column requested by
				// the workbench is queried as a row field.
				fieldInfo = columns.stream().filter(col -> queryField.equals(col.getNumberAlias())).findAny().orElse(null);
			}
			if (fieldInfo == null) {
				// 还是为空 则查询一下数据观察对象
				queryFields.stream().filter(qf -> queryField.equals(qf.getFieldPath()))
						.findAny().ifPresent(qf -> queryRowFieldList.add(new RowFieldInfo(TransformUtil.queryField2FieldInfo(qf))));
			}else {
				// 已在报表设计配置中存在的报表行字段
				queryRowFieldList.add(new RowFieldInfo(fieldInfo));
			}
		}
		return queryRowFieldList;
	}

	/**
	 * 初始化报表计算信息基础字段
	 *
	 * @param reportManageConfigInfo 报表管理配置信息
	 * @param whereQFilter           过滤条件列表
	 * @return 报表计算信息对象
	 */
	private static ReportCalculateInfo initReportCalculateInfo(ReportManageConfigInfo reportManageConfigInfo,
			List<QFilter> whereQFilter) {
		ReportCalculateInfo reportCalculateInfo = new ReportCalculateInfo();
		// The timer starts here, so calculation timing includes the rest of the building work.
		reportCalculateInfo.getCostTimeHelper().nestedStart();
		reportCalculateInfo.setReportId(reportManageConfigInfo.getId());
		// Copies the where filters as they stand now, request plus permission. build later
		// replaces them with the full data filter.
		reportCalculateInfo.setPresetIndexQFiltersByCopy(whereQFilter);

		// Any type other than "1", including null, becomes "0". Elsewhere in this class "0" clears
		// index sorts and makes user sorts skip index fields.
		if ("1".equals(reportManageConfigInfo.getReportConfig().getType())) {
			reportCalculateInfo.setReportType("1");
		} else {
			reportCalculateInfo.setReportType("0");
		}
		AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
		if (HRStringUtils.isNotEmpty(anObjDetailInfo.getAnObj().getId())) {
			// The analysis object id is held as a string. A non-numeric value makes parseLong
			// throw NumberFormatException.
			reportCalculateInfo.setAnObjRelId(Long.parseLong(anObjDetailInfo.getAnObj().getId()));
		}
		return reportCalculateInfo;
	}

	/**
	 * 构建预置指标维度转换映射
	 *
	 * @param reportManageConfigInfo 报表管理配置信息
	 * @return 预置指标维度转换映射
	 */
	private static Map<String, DimMapBo> buildDimMapBoMap(ReportManageConfigInfo reportManageConfigInfo) {
		// Keyed by preset index number. Duplicate numbers keep the first entry. The empty case
		// returns a mutable map, so callers can still call get and isEmpty.
		List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
		if (CollectionUtils.isEmpty(dimMaps)) {
			return new HashMap<>(16);
		}
		return dimMaps.stream().collect(
				Collectors.toMap(
						DimMapBo::getPreIndexNumber,
						Function.identity(),
						(k1, k2) -> k1
				)
		);
	}

	/**
	 * 构建合并后的报表行字段列表（含依赖字段）
	 *
	 * @param reportCalculateInfo 报表计算信息
	 * @param queryRowFieldList   工作台传来的行字段列表
	 * @param anObjDetailInfo     观察对象详细信息（包含计算字段）
	 * @param dimMapBoMap         维度转换映射
	 * @return 合并后的报表字段列表
	 */
	private static List<ReportField> buildMergedRowFields(ReportCalculateInfo reportCalculateInfo,
			List<RowFieldInfo> queryRowFieldList, AnObjDetailInfo anObjDetailInfo, Map<String, DimMapBo> dimMapBoMap) {
		// 获取行分组的依赖字段
		List<FieldInfo> calcFieldInfos = FieldInfoUtil.getAllRowCalcFields(queryRowFieldList);
		List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFieldInfos, false, dimMapBoMap);
		log.info("ReportQueryUtil summary getRowDependFields: {}", dependFields);
		// 收集所有计算字段，便于递归
		Map<String, CalculateFieldBo> allCalFields = anObjDetailInfo._getAllCalFields().stream().collect(
				Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity())
		);

		List<ReportField> rowFieldList = new ArrayList<>(queryRowFieldList.size()); // 创建行字段列表
		// 构建结果字段
		for (RowFieldInfo rowFieldInfo : queryRowFieldList) {
			FieldInfo groupName = rowFieldInfo.getGroupName();
			// The dim map is looked up by number alias and is null unless that field is a preset
			// index with a configured mapping.
			ReportQueryUtil.addRowField(rowFieldList, groupName, allCalFields, dimMapBoMap.get(groupName.getNumberAlias()));
			// A grouped row field that carries any sort other than NONE switches the calculation
			// to algoX.
			if (groupName.getGroupField() && !SortEnum.NONE.getValue().equals(groupName.getSort())) {
				reportCalculateInfo.setAlgoX(true);
			}
		}

		// 如果是纵向汇总，排序字段都需要置空。分组字段除外
		if ("0".equals(reportCalculateInfo.getReportType())) {
			rowFieldList.forEach(reportField -> {
				if (reportField instanceof IndexField && !(reportField instanceof AggregateIndexField)) {
					reportField.setSortord(null);
				}
			});
		}
		// 按需补齐预置指标维度转换所需的字段
		addPreIndexRowDimFields(rowFieldList, queryRowFieldList, calcFieldInfos, allCalFields, dimMapBoMap, anObjDetailInfo);
		// Dependent fields come first, minus any already among the row fields. The row fields
		// follow, so the requested fields keep their relative order at the end.
		return Stream.concat(
				TransformUtil.removeDuplicateDependFields(dependFields, rowFieldList).stream(),
				rowFieldList.stream()
		).collect(Collectors.toList());
	}

	/**
	 * 为预置指标的维度转换自动补齐字段（顶层计算字段，或被顶层计算字段引用的中间计算字段，均可触发）。
	 */
	private static void addPreIndexRowDimFields(List<ReportField> rowFieldList, List<RowFieldInfo> queryRowFieldList,
			List<FieldInfo> calcFieldInfos, Map<String, CalculateFieldBo> allCalFields,
			Map<String, DimMapBo> dimMapBoMap, AnObjDetailInfo anObjDetailInfo) {
		if (dimMapBoMap.isEmpty()) {
			return;
		}
		List<QueryFieldBo> queryFields = anObjDetailInfo.getQueryFields();
		if (CollectionUtils.isEmpty(queryFields)) {
			return;
		}
		// Keyed by field alias, because dimension entries name fields by alias. Duplicate aliases
		// keep the first entry.
		Map<String, QueryFieldBo> queryFieldMap = queryFields.stream().collect(
				Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity(), (k1, k2) -> k1));
		// Insertion order holds discovery order, row-field dims first and calculated-field dims
		// second, so appended fields follow that order with no repeats.
		Set<String> toAddAliases = new LinkedHashSet<>();
		// 行字段引用的预置指标维度
		for (RowFieldInfo rowFieldInfo : queryRowFieldList) {
			FieldInfo fi = rowFieldInfo.getGroupName();
			// Only row fields with source "2" are looked up directly in the dim map, by number
			// alias.
			if ("2".equals(fi.getFieldSrc())) {
				collectRowDimAliases(dimMapBoMap.get(fi.getNumberAlias()), toAddAliases);
			}
		}
		// 顶层计算字段及其所引用的中间计算字段中的预置指标维度（递归展开）
		for (FieldInfo calcFI : calcFieldInfos) {
			// Calculated fields are looked up by number, not alias, matching how allCalFields is
			// keyed.
			CalculateFieldBo calcBo = allCalFields.get(calcFI.getNumber());
			if (calcBo != null) {
				// Each top-level calculated field gets a fresh visited set. Dimensions shared
				// between fields are still deduplicated by toAddAliases.
				collectCalcRefPreIndexRowDimAliases(calcBo, dimMapBoMap, toAddAliases, new HashSet<>());
			}
		}
		if (toAddAliases.isEmpty()) {
			return;
		}
		// Seeded only from the row fields built so far. Dependent fields are merged later, and
		// removeDuplicateDependFields takes care of overlap with them.
		Set<String> existingAliases = new HashSet<>();
		rowFieldList.forEach(f -> {
			if (f.getFieldAlias() != null) {
				existingAliases.add(f.getFieldAlias());
			}
		});
		for (String alias : toAddAliases) {
			if (existingAliases.contains(alias)) {
				continue;
			}
			QueryFieldBo qf = queryFieldMap.get(alias);
			// An alias with no matching analysis-object query field cannot be turned into a field,
			// so it is skipped.
			if (qf == null) {
				continue;
			}
			List<ReportField> dimFields = new ArrayList<>();
			// 仅追加该维度字段本身，不再继续展开维度自身上可能引用的预置指标（避免级联扩展）
			ReportQueryUtil.addRowField(dimFields, TransformUtil.queryField2FieldInfo(qf), allCalFields, null);
			rowFieldList.addAll(dimFields);
			// 更新已存在列表，防止同一维度字段被重复追加
			dimFields.forEach(f -> {
				if (f.getFieldAlias() != null) {
					existingAliases.add(f.getFieldAlias());
				}
			});
		}
	}

	/**
	 * 收集预置指标维度转换中实际来源为"10"的维度字段
	 */
	private static void collectRowDimAliases(DimMapBo dimMapBo, Set<String> toAddAliases) {
		// A missing mapping (null) or a mapping with no entries adds nothing.
		if (dimMapBo == null || CollectionUtils.isEmpty(dimMapBo.getDimMapEntryBos())) {
			return;
		}
		for (DimMapEntryBo entry : dimMapBo.getDimMapEntryBos()) {
			// Only entries whose real source is "10" and whose dim number is non-empty are kept.
			// The dim number is then used as a field alias.
			if ("10".equals(entry.getDimRealFrom()) && HRStringUtils.isNotEmpty(entry.getDimNumber())) {
				toAddAliases.add(entry.getDimNumber());
			}
		}
	}

	/**
	 * 递归收集计算字段（及其所引用的中间计算字段）中引用的预置指标维度转换字段。
	 */
	private static void collectCalcRefPreIndexRowDimAliases(CalculateFieldBo calcBo,
			Map<String, DimMapBo> dimMapBoMap, Set<String> toAddAliases, Set<String> visited) {
		// The visited set stops cycles. If A references B and B references A, the second visit of
		// A returns at once, and a field referenced along two paths is expanded once.
		if (!visited.add(calcBo.getFieldNumber())) {
			return;
		}

		// 直接引用的预置指标
		if (!CollectionUtils.isEmpty(calcBo.getRefPreIndexes())) {
			for (PreIndexBo pi : calcBo.getRefPreIndexes()) {
				collectRowDimAliases(dimMapBoMap.get(pi.getFieldNumber()), toAddAliases);
			}
		}

		// 递归展开所引用的中间计算字段
		if (!CollectionUtils.isEmpty(calcBo.getRefCalculateFields())) {
			for (CalculateFieldBo refCal : calcBo.getRefCalculateFields()) {
				collectCalcRefPreIndexRowDimAliases(refCal, dimMapBoMap, toAddAliases, visited);
			}
		}
	}

    /**
     * 应用高级排序设置
     */
    private static void applyAdvanceSort(List<ReportField> mergedList, List<AdvanceSortInfo> advanceSortRowList) {
        if (CollectionUtils.isEmpty(advanceSortRowList)) {
            return;
        }

        // 构建排序映射
        Map<String, Integer> sortSeqMap = new HashMap<>(advanceSortRowList.size() * 2);
        for (int i = 0; i < advanceSortRowList.size(); i++) {
            sortSeqMap.put(advanceSortRowList.get(i).getField(), i);
        }
        // 应用高级排序
        for (ReportField reportField : mergedList) {
            // Dependent fields never get a sort sequence. Fields not named in the advance sort
            // keep their previous value.
            if (!reportField.isDependField()) {
                Integer seq = sortSeqMap.get(reportField.getUniqueKey());
                if (seq != null) {
                    reportField.setSortSeq(seq);
                }
            }
        }
    }

    /**
     * 应用用户自定义排序设置
     */
    private static void applyUserDefinedSort(List<ReportField> mergedList, List<WorkBenchSortInfo> sortFields,
                                             List<RowFieldInfo> queryRowFieldList, ReportCalculateInfo reportCalculateInfo) {
        if (CollectionUtils.isEmpty(sortFields)) {
            return;
        }

        // 构建分组字段标志集合
        Set<String> groupFieldNumberSet = queryRowFieldList.stream()
                .map(RowFieldInfo::getGroupName)
                .filter(FieldInfo::getGroupField)
                .map(FieldInfo::getNumberAlias)
                .collect(Collectors.toSet());

        // 重置所有字段的排序属性
        mergedList.forEach(reportField -> {
            reportField.setSortord(null);
            reportField.setSortSeq(null);
        });

        // 构建字段映射，便于快速查找
        Map<String, ReportField> fieldByUniqueKey = new HashMap<>(mergedList.size() * 2);
        // Dependent fields are left out, so a user sort can never target them. A later field with
        // the same key overwrites an earlier one.
        for (ReportField reportField : mergedList) {
            if (!reportField.isDependField()) {
                fieldByUniqueKey.put(reportField.getUniqueKey(), reportField);
            }
        }

        // In type "0" reports, index fields ignore the user sort, although algoX may still be
        // switched on.
        boolean isSummary = "0".equals(reportCalculateInfo.getReportType());
        // 应用用户自定义排序
        for (int i = 0; i < sortFields.size(); i++) {
            WorkBenchSortInfo sortInfo = sortFields.get(i);
            if (groupFieldNumberSet.contains(sortInfo.getFieldNumber())) {
                reportCalculateInfo.setAlgoX(true);
            }
            ReportField reportField = fieldByUniqueKey.get(sortInfo.getFieldNumber());
            if (reportField != null) {
                if (!isSummary || !(reportField instanceof IndexField)) {
                    reportField.setSortord(sortInfo.getSortOrder());
                    // The sequence is the position in the request's sort list, so entries that
                    // match no field leave gaps. For example, sorts [a, missing, b] give a→0 and
                    // b→2.
                    reportField.setSortSeq(i);
                }
            }
        }
    }

    /**
     * 构建当前组织概要化对象
     * 根据过滤器信息和查询条件，构建管理组织概要化对象
     *
     * @param filterBos   过滤器业务对象列表
     * @param whereQFilter 查询过滤器列表
     * @param rows        行字段信息列表
     * @return 管理组织概要化对象，如果无法构建则返回 null
     */
    private static AdminOrgSummaryInfo buildAdminOrgSummaryInfo(List<FilterBo> filterBos, List<QFilter> whereQFilter, List<RowFieldInfo> rows) {
        // Without an admin org filter matching a design row, there is no org summary, and the
        // caller keeps null.
        RowFieldInfo orgMatchedRow = findOrgFilterMatchedRow(filterBos, rows);
        if (orgMatchedRow == null) {
            return null;
        }
        // 构建管理组织概要化对象当前版本写死
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        // Sub-orgs are excluded and the architecture id is fixed. Alias and path come from the
        // matched row's group field.
        adminOrgSummaryInfo.setIncludeSubOrg(false);
        adminOrgSummaryInfo.setAdmOrgArchitectureId(1010L);
        adminOrgSummaryInfo.setAdminOrgFieldAlias(orgMatchedRow.getGroupName().getNumber());
        adminOrgSummaryInfo.setAdminOrgFieldFullPath(orgMatchedRow.getGroupName().getFieldPath());
        // Derived by AdminOrgSummaryInfo from the values set just above. If it is empty, no org
        // summary is returned.
        String adminOrgBoidField = adminOrgSummaryInfo.getAdminOrgSelectField();
        if (HRStringUtils.isEmpty(adminOrgBoidField)) {
            return null;
        }
        // 查询管理组织概要ids
        if (CollectionUtils.isNotEmpty(whereQFilter)) {
            List<Long> adminOrgIds = new ArrayList<>(10);
            // Only the first where filter on the select field is read, because the loop breaks
            // after it. Filters on other properties are skipped.
            for (QFilter qFilter : whereQFilter) {
                if (!adminOrgBoidField.equals(qFilter.getProperty())) {
                    continue;
                }
                Object value = qFilter.getValue();
                // Collection values are parsed through their string form, so both numbers and
                // numeric strings work. A non-numeric value throws NumberFormatException. Values
                // of any other type than Long add nothing, which gives null below.
                if (value instanceof Collection) {
                    @SuppressWarnings("unchecked")
                    Collection<Object> values = (Collection<Object>) value;
                    for (Object v : values) {
                        adminOrgIds.add(Long.parseLong(String.valueOf(v)));
                    }
                } else if (value instanceof Long) {
                    adminOrgIds.add((Long) value);
                }
                break;
            }
            if (adminOrgIds.isEmpty()) {
                return null;
            }
            // 构建管理组织概要化对象
            adminOrgSummaryInfo.setAdminOrgIds(adminOrgIds);
            return adminOrgSummaryInfo;
        }

        // With no where filters at all, the summary is returned without org ids.
        return adminOrgSummaryInfo;
    }

    /**
     * 查找组织过滤项的匹配行
     * 根据过滤器信息和行字段定义，找到对应的组织行字段
     *
     * @param filterBos 过滤器业务对象列表
     * @param rows      行字段信息列表
     * @return 匹配的行字段信息，如果未找到则返回 null
     */
    private static RowFieldInfo findOrgFilterMatchedRow(List<FilterBo> filterBos, List<RowFieldInfo> rows) {
        if (CollectionUtils.isEmpty(filterBos) || CollectionUtils.isEmpty(rows)) {
            return null;
        }
        for (FilterBo filterBo : filterBos) {
            // Only admin org filters whose alias contains a dot are considered. The first such
            // filter, in list order, that matches a row by number or field path wins.
            if (!FilterType.ADMIN_ORG.getValue().equals(filterBo.getFilterType())) {
                continue;
            }
            String fieldAlias = filterBo.getFieldAlias();
            if (HRStringUtils.isEmpty(fieldAlias)) {
                continue;
            }
            int lastDotIndex = fieldAlias.lastIndexOf('.');
            if (lastDotIndex < 0) {
                continue;
            }
            for (RowFieldInfo rowFieldInfo : rows) {
                FieldInfo groupName = rowFieldInfo.getGroupName();
                if (!fieldAlias.equals(groupName.getNumber()) && !fieldAlias.equals(groupName.getFieldPath())) {
                    continue;
                }
                return rowFieldInfo;
            }
        }
        return null;
    }

    /**
     * 处理过滤器条件
     * <p>
     * 根据请求参数和报表对象配置，处理并构建查询的过滤条件。
     * 这些条件将应用于查询结果的筛选。
     * </p>
     *
     * @param workBenchQueryInfo 请求参数，包含前端传递的过滤条件
     * @param filterBos          过滤条件业务对象列表，用于构建过滤条件
     * @param anObjGroupFields   观察对象分组字段列表
     * @param whereQFilter       输出参数，存储构建的主查询过滤条件
     * @param onQFilter          输出参数，存储构建的关联查询过滤条件（用于跨表查询）
     */
    private static void handleQFilter(WorkBenchQueryInfo workBenchQueryInfo, List<FilterBo> filterBos,
                                      List<AnObjGroupField> anObjGroupFields, List<QFilter> whereQFilter,
                                      List<QFilter> onQFilter) {
        // With no request filters, both output lists stay untouched, and grouped date filters in
        // the design add no join filters.
        if (CollectionUtils.isEmpty(workBenchQueryInfo.getFilters())) {
            return;
        }
        if (!CollectionUtils.isEmpty(anObjGroupFields)) {
            /*
             * 查询条件中若有观察对象分组条件，则按分组名称查找分组项并转换为分组过滤条件
             */
            Map<String, AnObjGroupField> groupFieldByNumber = anObjGroupFields.stream()
                    .collect(Collectors.toMap(AnObjGroupField::getNumber, Function.identity()));
            Iterator<QFilter> iterator = workBenchQueryInfo.getFilters().iterator();
            while (iterator.hasNext()) {
                QFilter qFilter = iterator.next();
                AnObjGroupField groupField = groupFieldByNumber.get(qFilter.getProperty());
                if (groupField != null) {
                    Object value = qFilter.getValue();
                    String valueStr;
                    if (value instanceof Collection) {
                        @SuppressWarnings("unchecked") Collection<Object> collection = (Collection<Object>) value;
                        // Collection values are joined with commas, so [A, B] becomes "A,B", and
                        // that joined string is looked up as one group item name.
                        valueStr = collection.stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(","));
                    } else {
                        valueStr = String.valueOf(value);
                    }
                    String itemNumber = AnObjGroupFieldService.getInstance().findGroupItemIdByName(valueStr, groupField);
                    QFilter groupQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(itemNumber, groupField);
                    if (groupQFilter != null) {
                        whereQFilter.add(groupQFilter);
                    }
                    // The request condition is removed even when no group filter is produced, so a
                    // name that matches no item drops the condition entirely.
                    iterator.remove();
                }
            }
        }
        if (!CollectionUtils.isEmpty(filterBos)) {
            for (FilterBo filterBo : filterBos) {
                // Only design date filters marked as grouped are handled here. Other date
                // conditions stay in the request list as plain where filters.
                if (FilterType.DATE.getValue().equals(filterBo.getFilterType()) && filterBo.getGroupDate()) {
                    Iterator<QFilter> iterator = workBenchQueryInfo.getFilters().iterator();
                    while (iterator.hasNext()) {
                        QFilter qFilter = iterator.next();
                        // The design filter's alias must be non-null. Every request condition on
                        // that alias is consumed, not just the first.
                        if (filterBo.getFieldAlias().equals(qFilter.getProperty())) {
                            Date[] dates = new Date[2];
                            // The request value must be a Date, or the cast throws
                            // ClassCastException. The util fills the two-element array from that
                            // date and the filter's time zone.
                            FilterVestDateUtils.getDateByValue((Date) qFilter.getValue(), dates, filterBo.getTimeZoneInfo());
                            if (!CollectionUtils.isEmpty(filterBo.getMulGroupDate())) {
                                for (GroupDateBo groupDateBo : filterBo.getMulGroupDate()) {
                                    // Each group date entry adds its own set of history time
                                    // filters to the join list, all built from the same two
                                    // derived dates.
                                    List<QFilter> hisTimeQFilters = QFilterUtils.getHisTimeQFilter(groupDateBo.getBf(), dates[1], groupDateBo.getEf(), dates[0]);
                                    onQFilter.addAll(hisTimeQFilters);
                                }
                            }
                            // The condition is removed even if there are no group date entries, so
                            // it then filters neither the where list nor the join list.
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // Whatever request conditions remain are appended after the group filters, in request
        // order.
        whereQFilter.addAll(workBenchQueryInfo.getFilters());
    }
}
