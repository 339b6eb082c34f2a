/*
 * Runs as a scheduled background task that exports a report's worksheets into one streaming Excel
 * workbook, stores it in the temp file cache and records an export log. execute restores the
 * request context from the paused params and builds the log object. exportBatch4MulWork then
 * rebuilds the query parameters and walks the worksheets: chart worksheets become a picture, and
 * grid worksheets are paged either by a master-ID cursor or by offset pages. Both grid paths end
 * in handleLastPage for the summary row. A single ReportQueryParamInfo is mutated in place by
 * every step, so each query sets its own start, limit and routing flags before calling.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.export.ListExporter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.complexobj.model.Tuple2;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRCloudServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.MasterIdWithCountInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.export.info.ExportBatchResult;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportDetailUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportHeadUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;
import kd.sdk.hr.hbp.business.extpoint.report.cal.IReportExportExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.report.cal.ReportExportExtEventArgs;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * One instance serves one task run. The fields below carry state between execute and the helpers,
 * so an instance is not meant to be shared across runs.
 */
@ExcludeFromJacocoGeneratedReport
public class HRSheetExportDataTask extends AbstractTask {
	
	private static final Log LOGGER = LogFactory.getLog(HRSheetExportDataTask.class);

	/**
	 * nestedStart in execute opens the timing scope, each stage logs a key, and the total cost is
	 * logged in execute's finally block.
	 */
	private final CostTimeHelper costTimeHelper = CostTimeHelper.create(HRSheetExportDataTask.class);

	/**
	 * Copy of the paused params. getParentView and the export read it, so it must be filled before
	 * either runs.
	 */
	private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

	/**
	 * Created before exporting. The total, download URL, complete count and error text are written
	 * into it, and it is always saved in execute's finally block.
	 */
	private DynamicObject exportLogObj;

	/**
	 * Created lazily by getExportProgress for this task's id.
	 */
	private ExportProgress exportProgress;

	/**
	 * Cached by getParentView once a page id resolves.
	 */
	private IFormView parentView;

	/**
	 * 非多租户环境每批查询的最大行数
	 */
	private static final int MAX_LIMIT = 20000;
	/**
	 * 多租户环境每批查询的最大行数
	 */
	private static final int MIN_LIMIT = 2000;

	/**
	 * Rows per sheet before the export rolls over to a new sheet. getBatchSize also divides this
	 * value by the column count to size pages.
	 */
	private static final int sheetRowCount = 1000000;
	// 每次查询的主键数量上限
	private static final int MAX_IN_SIZE = 1000;

	// ID游标方案每步查询的行数上限
	private static final int BATCH_ROW_LIMIT = 100000;

	/**
	 * Restores context, then exports inside a try whose finally always saves the log and reports
	 * the log id and completion. The client is therefore told the task ended whether it succeeded
	 * or failed.
	 */
	@Override
	public void execute(RequestContext ctx, Map<String, Object> pausedParams) throws KDBizException {

		costTimeHelper.nestedStart(false);
		LOGGER.info("HRSheetExportDataTask execute start ---------");

		// With no paused params, the params map stays empty and the current request context is
		// kept.
		if (pausedParams != null) {
			try {
				// 设置上下文
				this.params.putAll(pausedParams);
				Object requestContext = pausedParams.get("requestcontext");
				// The context may arrive as a live object or, after serialization, as a JSON
				// string that is parsed back.
				if (requestContext instanceof RequestContext) {
					RequestContext.set((RequestContext) requestContext);
				} else if (requestContext != null) {
					RequestContext reqctx = JSONObject.parseObject(requestContext.toString(), RequestContext.class);
					RequestContext.set(reqctx);
				}
			} catch (Exception e) {
				throw new KDBizException(e.getCause(), new ErrorCode("exportDataError",
						ResManager.loadKDString("导出数据异常", "HRSheetExportDataTask_0", "hrmp-hrptmc-formplugin", new Object[0])),
						new Object[0]);
			}
		}

		this.getParentView();
		try {
			// 创建日志
			this.exportLogObj = buildExportLogObj();
			// 导出
			exportBatch4MulWork(this.params);
		} catch (Throwable throwable) {
			// Business exceptions show their own message. Other errors show a formatted stack
			// trace only when the system parameter allows it. In every other case the default text
			// below is used.
			String errMsg = null;
			if (throwable instanceof KDBizException) {
				errMsg = throwable.getMessage();
			} else if (SystemParamServiceHelper.isShowStackTrace()) {
				errMsg = ListExporter.formatException(throwable);
			}
			// 错误信息为空时赋一个默认值
			if (StringUtils.isBlank(errMsg)) {
				errMsg = ResManager.loadKDString("导出失败，请查日志分析。", "HRSheetExportDataTask_1", "hrmp-hrptmc-formplugin",
						new Object[0]);
			}
			LOGGER.error(throwable);
			// On failure the log records the message and a complete count of 0 before the error is
			// rethrown.
			this.exportLogObj.set("logs", errMsg);
			this.exportLogObj.set("complete", 0);
			throw new KDBizException(throwable, new ErrorCode("exportdataerror",
					ResManager.loadKDString("导出数据异常", "HRSheetExportDataTask_0", "hrmp-hrptmc-formplugin", new Object[0])), new Object[0]);
		} finally {
			// 保存导出日志
			this.saveExportLog();
			Object logId = this.exportLogObj.getPkValue();
			// 反馈导出日志ID
			this.getExportProgress().feedbackLogId(logId);
			this.getExportProgress().complete();
			LOGGER.info("HRSheetExportDataTask execute end TotalCostTime:{};---------", costTimeHelper.getTotalCostTime());
		}

	}

	/**
	 * Deserializes the query parameters, reapplies the filters, writes every worksheet into one
	 * workbook, then stores the file and reports its URL. Any exception is logged with the page id
	 * and wrapped in a KDException.
	 */
	private void exportBatch4MulWork(Map<String, Object> parames) throws IOException {
		LOGGER.info("HRSheetExportDataTask_exportBatch {} start ---------", parames.get("rptname"));

		Object object = parames.get("reportQueryParamInfo");
		ReportQueryParamInfo reportQueryParamInfo = SerializationUtils.fromJsonString(object.toString(),
				ReportQueryParamInfo.class);
		// These flags mark the query as an export that bypasses cached results. For a tree
		// summary, all summary levels are forced on.
		reportQueryParamInfo.setFromCache(false);

		reportQueryParamInfo.setRouteByBigData(true);
		reportQueryParamInfo.setExportOp(true);
		reportQueryParamInfo.setAlgoXDetailOptimize(false);
		if (reportQueryParamInfo.getAdminOrgSummaryInfo() != null) {
			reportQueryParamInfo.getAdminOrgSummaryInfo().setShowAllSummaryLevel(true);
		}
		// Each filter list arrives as a JSON array of serialized QFilter strings. When a key is
		// absent, the filter already held by the deserialized object is left as it is.
		Object serializeWhereQFilters = parames.get("serializeWhereQFilters");
		if (Objects.nonNull(serializeWhereQFilters)) {
			List<String> serializeWhereQFiltersList = HRJSONUtils.cast(serializeWhereQFilters.toString(), List.class,
					String.class);

			List<QFilter> whereQFilterList = serializeWhereQFiltersList.stream()
					.map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
			reportQueryParamInfo.setWhereQFilter(whereQFilterList);
		}

		Object serializeOnQFilters = parames.get("serializeOnQFilters");
		if (Objects.nonNull(serializeOnQFilters)) {
			List<String> serializeOnQFiltersList = HRJSONUtils.cast(serializeOnQFilters.toString(), List.class,
					String.class);

			List<QFilter> onQFilterList = serializeOnQFiltersList.stream()
					.map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
			reportQueryParamInfo.setOnQFilter(onQFilterList);
		}

		Object serializePreIdxQFilters = parames.get("serializePreIdxQFilters");
		if (Objects.nonNull(serializePreIdxQFilters)) {
			List<String> serializePreIdxQFiltersList = HRJSONUtils.cast(serializePreIdxQFilters.toString(), List.class,
					String.class);

			List<QFilter> preIdxQFilterList = serializePreIdxQFiltersList.stream()
					.map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
			reportQueryParamInfo.setPreIdxQFilter(preIdxQFilterList);
		}
		costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo_buildParams");
		AdminOrgSummaryInfo adminOrgSummaryInfo = reportQueryParamInfo.getAdminOrgSummaryInfo();
		SXSSFWorkbook wb = null;
		try {
			// total starts as the worksheet count and is the progress denominator for
			// multi-worksheet exports.
			List<WorkRptInfo> workRpt = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt();
			int total = workRpt.size();
			this.getExportProgress().feedbackProgress(total, 0);

			// A single grid worksheet replaces total with its row count, queried with start and
			// limit -1 and big-data routing off. For example, one grid sheet with 35000 rows gives
			// total 35000, while three worksheets give total 3.
			if (workRpt.size() == 1) {
				String type = workRpt.get(0).getReportConfig().getType();
				boolean isChar = type.equals("2") || type.equals("3") || type.equals("4");
				if (!isChar) {
					reportQueryParamInfo.setStart(-1);
					reportQueryParamInfo.setLimit(-1);
					reportQueryParamInfo.setRouteByBigData(false);
					total = (int) ReportQueryUtil.getReportTotal(reportQueryParamInfo);
				}
			}

			this.exportLogObj.set("total", total);
			costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportTotal0");

			// Maps a worksheet id to its base64 chart image. It stays null when no images were
			// sent.
			String picStr = (String)parames.get("genPic");
			Map<String, String> picMap = null;
			if(!HRStringUtils.isEmpty(picStr)) {
				picMap = SerializationUtils.fromJsonString(picStr, Map.class);
			}

			// A window of -1 keeps rows in memory until they are flushed explicitly, and
			// compressed temp files reduce the disk space taken by flushed rows.
			wb = new SXSSFWorkbook(-1);
			wb.setCompressTempFiles(true);
			for (int i = 0; i < workRpt.size(); i++) {
				WorkRptInfo workRptInfo = workRpt.get(i);
				String workRptId = workRptInfo.getWorkRptId();
				// Makes this worksheet current, so later getCurWorkRpt calls in the build methods
				// refer to it, and gives the query its tree mode.
				WorkRptUtil.switchWorkRpt(reportQueryParamInfo, workRptId);
				String type = workRptInfo.getReportConfig().getType();
				// The query key is unique per task and worksheet.
				reportQueryParamInfo.setQueryKey(taskId + workRptId);
				// Each worksheet gets its own exporter, but every exporter writes into the same
				// workbook.
				IHRExporter exporter = new HRGridExcelExporter(wb);
				exporter.setShowSeq(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getShowSeq());
				exporter.setReportManageConfigInfo(reportQueryParamInfo.getReportManageConfigInfo());
				exporter.setAllIndexField(
						FieldInfoUtil.getAllRowIndexFieldMap(reportQueryParamInfo.getReportManageConfigInfo().getRows()));
				switch (type) {
					case "2":
					case "3":
					case "4":
						// A chart worksheet with no image map produces no sheet.
						if(picMap != null) {
							buildGridExcelByPic(workRptInfo, picMap.get(workRptId), exporter);
						}
						break;
					default:
						buildGridExcel(reportQueryParamInfo, adminOrgSummaryInfo, exporter, total);
						break;
				}

				// Per-worksheet progress, e.g. after the second of 3 worksheets (i=1): 2*100/3 =
				// 66.
				if (workRpt.size() > 1) {
					int completePercent = (i + 1) * 100 / total;
					this.getExportProgress().feedbackProgress(total, completePercent);
				}
			}

			String customName = (String) parames.get("customName");
			// A custom name wins. Otherwise the name is the report name plus a timestamp and user
			// name.
			String fileName = StringUtils.isNotEmpty(customName) ? customName + ".xlsx"
					: getTempFilename((String) parames.get("rptname"));
			String url = writeFile(wb, fileName);

			String domainContext = UrlService.getDomainContextUrl();
			// The domain must end with a slash before the relative cache URL is appended.
			if (!domainContext.endsWith("/")) {
				domainContext += "/";
			}
			String fullUrl = domainContext + url;
			DisposableUrlParam urlParam = new DisposableUrlParam();
			urlParam.setEntityNum((String) parames.get("entitynumber"));
			urlParam.setPath(fullUrl);
			// The download URL is bound to the entity number from the params, this fixed
			// permission item and pk 0.
			urlParam.setPermItem("4730fc9f000004ae");
			urlParam.setPkId(0L);
			fullUrl = AttachmentServiceHelper.genCustomAttachUrl(urlParam);

			// Reaching 100 percent is reported only after the file is stored.
			this.getExportProgress().feedbackProgress(total, 100);
			this.getExportProgress().feedbackFileUrl(fullUrl);
			this.exportLogObj.set("downloadurl", fullUrl);
			this.exportLogObj.set("complete", total);
			costTimeHelper.logCostKey("writeFile", true, "writeFile");
		} catch (Exception exception) {
			LOGGER.error("exportBatch_exception_pageId:{}", reportQueryParamInfo.getPageId(), exception);
			if (wb != null) {
				wb.dispose();
				try {
					wb.close();
				} catch (IOException closeException) {
					LOGGER.error("exportBatch_closeWorkbook_error", closeException);
				}
			}
			throw new KDException(exception, BosErrorCode.systemError, new Object[] { exception.getMessage() });
		}
	}

	/**
	 * Returns the deepest nesting of child rows. Each row's nr holds cell arrays, and index 4,
	 * when it is a List, holds child rows. A row with a child list counts 1 plus the depth of
	 * those children, so roots whose children have no lists give 1, and one more nested level
	 * gives 2. Non-list entries count 0, and empty input gives 0.
	 */
	private int buildSummaryLevel(List<ReportBodyRowInfo> data) {
		Set<Integer> level = new HashSet<>();
		data.forEach(data2 -> {
			if (CollectionUtils.isEmpty(data2.getNr())) {
				return;
			}
			Set<Integer> levelSub = new HashSet<>();
			data2.getNr().stream().forEach(data3 -> {
				if (null == data3[4])
					return;
				int i = 0;
				Object childrenList = data3[4];
				if (childrenList instanceof List) {
					i++;
					List<ReportBodyRowInfo> childrenData = (List<ReportBodyRowInfo>) childrenList;
					i += buildSummaryLevel(childrenData);
				}
				levelSub.add(i);
			});
			if (levelSub.size() > 0) {
				level.add(Collections.max(levelSub));
			}
		});
		return level.size() > 0 ? Collections.max(level) : 0;
	}

	/**
	 * 判断字段是否进行排序
	 */
	private boolean hasSortField(ReportQueryParamInfo reportQueryParamInfo) {
		// 组别排序
		List<RowFieldInfo> rows = reportQueryParamInfo.getReportManageConfigInfo().getRows();
		// Any row group with a sort other than null or "none" counts as sorted.
		if (rows != null) {
			for (RowFieldInfo row : rows) {
				String sort = row.getGroupName().getSort();
				if (sort != null && !"none".equals(sort)) {
					return true;
				}
			}
		}
		// 高级排序的排序规则
		ReportConfigInfo reportConfig = reportQueryParamInfo.getReportManageConfigInfo().getCurWorkRpt()
				.getReportConfig();
		// An advanced sort list counts only when it is non-empty.
		if (reportConfig != null) {
			List<AdvanceSortInfo> advanceSortRowList = reportConfig.getAdvanceSortRowList();
			if (advanceSortRowList != null) {
				return !advanceSortRowList.isEmpty();
			}
		}
		return false;
	}

	/**
	 * Selects the export path. The cursor path advances by master ID and cannot honour a requested
	 * order, so it is used only for detail reports (type "1") that have no sort and were not
	 * opened from mySubscribe or share. All other cases page by offset.
	 */
	private void buildGridExcel(ReportQueryParamInfo reportQueryParamInfo, AdminOrgSummaryInfo adminOrgSummaryInfo,
								IHRExporter exporter, int total) throws IOException {
		String reportType = reportQueryParamInfo.getReportManageConfigInfo().getCurWorkRpt().getReportConfig().getType();
		boolean isDetail = "1".equals(reportType);
		boolean isEsQuery = "mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom())
				|| "share".equals(reportQueryParamInfo.getReportCenterOpenFrom());
		boolean hasSort = hasSortField(reportQueryParamInfo);

		if (isDetail && !isEsQuery && !hasSort) {
			long startTime = System.currentTimeMillis();
			buildGridExcelByMasterIdBatch(reportQueryParamInfo, exporter, total);
			LOGGER.info("ID游标方案导出 cost {}ms", System.currentTimeMillis() - startTime);
		} else {
			long startTime = System.currentTimeMillis();
			buildGridExcelByOffset(reportQueryParamInfo, adminOrgSummaryInfo, exporter, total);
			LOGGER.info("offset方案导出 cost {}ms", System.currentTimeMillis() - startTime);
		}
	}

	/**
	 * Pages through master IDs with a cursor. Each step returns up to rowLimit rows' worth of IDs
	 * after lastMaxId. Those IDs are split into chunks of 1000, each chunk's rows are fetched and
	 * written, and the same row counters and 1,000,000-row sheet rollover are kept.
	 */
	private void buildGridExcelByMasterIdBatch(ReportQueryParamInfo reportQueryParamInfo, IHRExporter exporter,
			int total) throws IOException {
		// 初始化主键字段信息
		initMasterPkFields(reportQueryParamInfo);

		WorkRptInfo curWorkRpt = reportQueryParamInfo.getReportManageConfigInfo().getCurWorkRpt();
		int workRptSize = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt().size();
		String sheetNamePre = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3", "hrmp-hrptmc-formplugin",
				new Object[] { curWorkRpt.getKey() });

		LOGGER.info("buildGridExcelByMasterIdBatch start, pkType:{}, total:{}",
				reportQueryParamInfo.getMasterPkType(), total);

		// 单工作表且总行数不超过上限时，一次游标查询取全部主键
		boolean oneShot = (workRptSize == 1) && total > 0 && total <= BATCH_ROW_LIMIT;
		int rowLimit = oneShot ? total : BATCH_ROW_LIMIT;

		int j = 1;
		String sheetName = sheetNamePre;
		exporter.initIndex(sheetName);

		int batchIndex = 0;
		int totalRow = 0;
		int k = 0;
		int workReportDataCount = 0;

		ReportInfo lastReportInfo = null;

		// ========== ID游标循环: 每步最多查询 rowLimit 行对应的主键 ==========
		Object lastMaxId = null;
		boolean hasMore = true;
		while (true) {
			long cursorStart = System.currentTimeMillis();
			List<MasterIdWithCountInfo> stepData =
					ReportDetailUtil.queryMasterIdsWithRowCount(reportQueryParamInfo, lastMaxId, rowLimit);
			LOGGER.info("queryMasterIdsWithRowCount cost {}ms, rowLimit={}",
					System.currentTimeMillis() - cursorStart, rowLimit);

			// An empty step ends the cursor. If it is the first step, batchIndex stays 0 and only
			// the header is written.
			if (CollectionUtils.isEmpty(stepData)) {
				break;
			}

			List<Object> cursorMasterIds = stepData.stream()
					.map(MasterIdWithCountInfo::getMasterId)
					.collect(Collectors.toList());

			// The next step starts after the last ID of this one, and the last entry's flag tells
			// whether more rows remain.
			lastMaxId = cursorMasterIds.get(cursorMasterIds.size() - 1);
			hasMore = stepData.get(stepData.size() - 1).isHasMore();

			// ========== 内存分批: 每1000 ID拉一次数据写Excel ==========
			List<List<Object>> memBatches = partitionList(cursorMasterIds);
			for (List<Object> batchMasterIds : memBatches) {
				ExportBatchResult batchResult = fetchBatchData(reportQueryParamInfo, batchMasterIds);
				// A missing head stops the export, but the sheet is merged and the summary is
				// written first, so rows already exported stay in the file.
				if (batchResult.getHead() == null) {
					LOGGER.error("batch{}: fetchBatchData returned null head, export terminated", batchIndex);
					// 收尾当前工作表后结束导出
					exporter.mergeInTheEnd(sheetName);
					handleLastPage(lastReportInfo, reportQueryParamInfo, exporter,
							sheetName, totalRow, batchIndex, k, total);
					return;
				}

				// The last non-null report info is kept so handleLastPage can reuse its head.
				if (batchResult.getLastReportInfo() != null) {
					lastReportInfo = batchResult.getLastReportInfo();
				}

				costTimeHelper.logCostKey("HRSheetExportDataTask_IdBatch", true,
						"batch" + batchIndex + ",masterIds:" + batchMasterIds.size()
								+ ",rows:" + batchResult.getBody().size());

				// Before each write, the exporter is told the rows already in this sheet and the
				// batch number within it.
				exporter.setSize(totalRow);
				exporter.setLoopTimes(k);
				exporter.export(batchResult.getHead(), batchResult.getBody(), sheetName);

				int curRowSize = batchResult.getBody().size();
				totalRow += curRowSize;
				workReportDataCount += curRowSize;
				batchIndex++;
				k++;

				// For example, 12000 of 35000 rows gives 34. A count above total, or a total of 0,
				// reports 100.
				if (workRptSize == 1) {
					int completePercent = (total > 0 && workReportDataCount <= total)
							? (workReportDataCount * 100 / total) : 100;
					this.getExportProgress().feedbackProgress(total, completePercent);
				}

				// 百万行换Sheet
				if (totalRow >= sheetRowCount) {
					SXSSFSheet sheet = exporter.getWb().getSheet(sheetName);
					exporter.mergeInTheEnd(sheetName);
					int sheetIndex = exporter.getWb().getSheetIndex(sheet);
					exporter.getWb().setSheetName(sheetIndex, sheetNamePre + "_" + j);
					j++;
					sheetName = sheetNamePre + "_" + j;
					exporter.initIndex(sheetName);
					totalRow = 0;
					k = 0;
				}
			}

			// 小数据量一次性游标已完成(oneShot), 或游标无更多数据
			if (oneShot || !hasMore) {
				break;
			}
		}

		// 若无任何数据，至少导出表头
		if (batchIndex == 0) {
			exportHeaderOnly(reportQueryParamInfo, exporter, sheetName);
		}

		exporter.mergeInTheEnd(sheetName);

		handleLastPage(lastReportInfo, reportQueryParamInfo, exporter, sheetName, totalRow, batchIndex, k, total);
	}

	/**
	 * 初始化主键字段信息: masterPkFieldAlias=id, masterPkType, masterEntityNumber
	 */
	private void initMasterPkFields(ReportQueryParamInfo reportQueryParamInfo) {
		String anObjIdStr = reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getId();
		String mainEntityNumber = AnalyseObjectService.getInstance().getMainEntityNumber(Long.parseLong(anObjIdStr));
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(mainEntityNumber);
		String masterPkType = mainEntityType.getPrimaryKey().getPropertyType() == String.class
				? "string"
				: "long";
		reportQueryParamInfo.setMasterPkFieldAlias("id");
		reportQueryParamInfo.setMasterPkType(masterPkType);
		reportQueryParamInfo.setMasterEntityNumber(mainEntityNumber);
	}

	/**
	 * 按内存批次拉取数据并合并结果
	 * <p>
	 * 传入的 batchMasterIds 在内部按 MAX_IN_SIZE 再次拆分后逐批查询。
	 */
	private ExportBatchResult fetchBatchData(ReportQueryParamInfo reportQueryParamInfo, List<Object> batchMasterIds) {
		List<List<Object>> subBatches = partitionList(batchMasterIds);

		ReportHeadInfo head = null;
		List<ReportBodyRowInfo> allBody = new ArrayList<>();
		ReportInfo lastReportInfo = null;

		for (List<Object> subBatch : subBatches) {
			reportQueryParamInfo.setMasterIdBatch(subBatch);
			// Start 0 with limit -1 asks for every row of the given IDs.
			reportQueryParamInfo.setStart(0);
			reportQueryParamInfo.setLimit(-1);
			reportQueryParamInfo.setRouteByBigData(true);
			reportQueryParamInfo.setExportOp(true);
			reportQueryParamInfo.setQueryCache(false);
			reportQueryParamInfo.setConcurrencyLimit(true);
			reportQueryParamInfo.setRecordCalRecord(true);

			ReportInfo reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);

			if (head == null) {
				head = reportInfo.getHead();
			}

			List<ReportBodyRowInfo> body = reportInfo.getBody();
			if (body != null) {
				allBody.addAll(body);
			}

			lastReportInfo = reportInfo;
		}

		// 清空主键批次
		reportQueryParamInfo.setMasterIdBatch(null);

		// head 为 null 视为查询失败
		if (head == null) {
			LOGGER.warn("fetchBatchData: all subBatches returned null reportInfo, head is null");
		}

		return new ExportBatchResult(head, allBody, lastReportInfo);
	}

	/**
	 * 仅导出表头(无数据场景)
	 */
	private void exportHeaderOnly(ReportQueryParamInfo reportQueryParamInfo, IHRExporter exporter,
			String sheetName) throws IOException {
		ReportHeadInfo head = getReportHeadOnly(reportQueryParamInfo);
		if (head != null) {
			exporter.setSize(0);
			exporter.setLoopTimes(0);
			exporter.export(head, Collections.emptyList(), sheetName);
			LOGGER.info("Export header only, no data found");
		}
	}

	/**
	 * List按固定分割长度分批
	 */
	private <T> List<List<T>> partitionList(List<T> list) {
		List<List<T>> result = new ArrayList<>(list.size());
		for (int i = 0; i < list.size(); i += MAX_IN_SIZE) {
			int end = Math.min(i + MAX_IN_SIZE, list.size());
			result.add(list.subList(i, end));
		}
		return result;
	}

	/**
	 * 只获取表头信息
	 */
	private ReportHeadInfo getReportHeadOnly(ReportQueryParamInfo reportQueryParamInfo) {
		// A one-row limit is enough to obtain the head.
		reportQueryParamInfo.setStart(0);
		reportQueryParamInfo.setLimit(1);
		reportQueryParamInfo.setRouteByBigData(true);
		reportQueryParamInfo.setExportOp(true);
		reportQueryParamInfo.setQueryCache(false);
		reportQueryParamInfo.setMasterIdBatch(null);

		ReportInfo reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);
		return reportInfo.getHead();
	}

	/**
	 * Pages by offset. Each page takes batchSize rows, and the sort-value and after-key maps
	 * returned by one page are passed into the next. The outer loop starts a new sheet after
	 * 1,000,000 rows, while the inner loop writes pages until data runs out.
	 */
	private void buildGridExcelByOffset(ReportQueryParamInfo reportQueryParamInfo,
			AdminOrgSummaryInfo adminOrgSummaryInfo, IHRExporter exporter, int total) throws IOException {
		int j;
		int i = 0;
		int batchSize = getBatchSize(reportQueryParamInfo);

		WorkRptInfo curWorkRpt = reportQueryParamInfo.getReportManageConfigInfo().getCurWorkRpt();
		int size = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt().size();
		String sheetNamePre = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3", "hrmp-hrptmc-formplugin",
				new Object[] { curWorkRpt.getKey() });
		j = 1;
		int workReportDataCount = 0;

		Map<Integer, Object[]> objSortValueMap = null;
		Map<Integer, Map<String, Object>> afterKeyMap = null;

		while (true) {// 换sheet
			String sheetName = ((j > 1) ? (sheetNamePre + "_" + j) : sheetNamePre);
			exporter.initIndex(sheetName);
			// With zero columns, batchSize is 0 and the method returns after initializing an empty
			// sheet.
			if (batchSize == 0) {
				return;
			}
			int k = 0;
			int totalRow = 0;

			do {
				// In subtotal mode the query reports hasNextPage itself. Otherwise one extra row
				// is requested as a probe: with batchSize 2000, 2001 rows are asked for, and
				// getting 2001 back means another page exists.
				boolean isSubTotal = ReportSubTotalHandler.getIsSubTotal(reportQueryParamInfo.getReportManageConfigInfo()); // 判断是否是可点击小计
				ReportInfo reportInfo;
				// The first page clears the continuation maps and, for type "0", configures tree
				// display, the summary level and cell merging.
				if (i == 0) {
					reportQueryParamInfo.setStart(0);
					if (isSubTotal) {
						reportQueryParamInfo.setLimit(batchSize);
					} else {
						reportQueryParamInfo.setLimit(batchSize + 1);
						reportQueryParamInfo.setEsLimit(batchSize);
					}
					reportQueryParamInfo.setRouteByBigData(true);
					reportQueryParamInfo.setExportOp(true);

					reportQueryParamInfo.setObjSortValueMap(null);
					reportQueryParamInfo.setAfterKeyMap(null);

					reportQueryParamInfo.setQueryCache(false);
					reportQueryParamInfo.setConcurrencyLimit(true);// 导出，控制查询并发
					reportQueryParamInfo.setRecordCalRecord(true);// 记录调用记录
					reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);

					if ("0".equals(curWorkRpt.getReportConfig().getType())) {
						if (adminOrgSummaryInfo != null) {
							exporter.isTreeShow(adminOrgSummaryInfo.getTreeShow());
							if (adminOrgSummaryInfo.getTreeShow()) {
								if (adminOrgSummaryInfo.getSummaryLevel() == null) {
									// With no configured level, the level is the first page's
									// nesting depth plus 1.
									exporter.setSummaryLevel(buildSummaryLevel(reportInfo.getBody()) + 1);
								} else {
									exporter.setSummaryLevel(adminOrgSummaryInfo.getSummaryLevel() + 1);
								}
							}
						}
						exporter.isMergeSameCell(curWorkRpt.getReportConfig().getMergeCell());
					}

				} else {
					// Later pages start at i*batchSize, e.g. page index 3 with 2000 starts at
					// 6000. They reuse the maps from the previous page.
					reportQueryParamInfo.setStart(i * batchSize);
					if (isSubTotal) {
						reportQueryParamInfo.setLimit(batchSize);
					} else {
						reportQueryParamInfo.setLimit(batchSize + 1);
						reportQueryParamInfo.setEsLimit(batchSize);
					}
					reportQueryParamInfo.setRouteByBigData(true);
					reportQueryParamInfo.setExportOp(true);

					reportQueryParamInfo.setObjSortValueMap(objSortValueMap);
					reportQueryParamInfo.setAfterKeyMap(afterKeyMap);

					reportQueryParamInfo.setConcurrencyLimit(true);// 导出，控制查询并发
					reportQueryParamInfo.setRecordCalRecord(true);// 记录调用记录
					reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);
				}

				objSortValueMap = reportInfo.getObjSortValueMap();
				afterKeyMap = reportInfo.getAfterKeyMap();

				List<ReportBodyRowInfo> body = reportInfo.getBody();
				boolean hasNextPage = isSubTotal ? reportInfo.getHasNextPage() : reportInfo.getSize() > batchSize;

				if (hasNextPage && !isSubTotal) {
					// Removes the probe row so it is written with the next page instead.
					body.remove(body.size() - 1); // 若多一条，说明有下一页，需要移除掉
				}

				costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo" + i + ",size:" + body.size()); // 记录一下数据量
				exporter.setSize(totalRow);
				exporter.setLoopTimes(k);
				exporter.export(reportInfo.getHead(), reportInfo.getBody(), sheetName);

				int curRowSize = body.size(); // 当前记录数
				// An empty page ends the export without merging or a summary row.
				if (curRowSize == 0) {
					return;
				}
				totalRow += curRowSize;
				workReportDataCount += curRowSize;
				i++;
				k++;

				if (size == 1) {
					// For example, 6000 of 24000 rows gives 25, and a count above total gives 100.
					int completePercent = (workReportDataCount > total) ? 100 : (workReportDataCount * 100 / total);
					this.getExportProgress().feedbackProgress(total, completePercent);
				}
				// The full sheet is renamed with suffix _j and control breaks to the outer loop,
				// which opens the _j+1 sheet. Because i keeps counting, the offset continues.
				if (totalRow >= sheetRowCount) {
					SXSSFSheet sheet = exporter.getWb().getSheet(sheetName);
					exporter.mergeInTheEnd(sheetName);
					int sheetIndex = exporter.getWb().getSheetIndex(sheet);
					exporter.getWb().setSheetName(sheetIndex, sheetNamePre + "_" + j);
					j++;
					break; //跳出do
				}

				// The last page merges the sheet and appends the summary row.
				if (!hasNextPage) { //没有下一页了，导出汇总行
					exporter.mergeInTheEnd(sheetName);
					handleLastPage(reportInfo, reportQueryParamInfo, exporter, sheetName, totalRow, i, k, total);
					return;
				}

			} while (adminOrgSummaryInfo == null || !adminOrgSummaryInfo.getTreeShow());
		}
	}

	/**
	 * Appends the summary row only when the report enables totals and this sheet has rows. Totals
	 * are queried unpaged with big-data routing off, and the first cell of the first total row is
	 * replaced by the configured total name. The head comes from the report info passed in.
	 */
	private void handleLastPage(ReportInfo reportInfo, ReportQueryParamInfo reportQueryParamInfo, IHRExporter exporter,
			String sheetName, int totalRow, int i, int k, int total) throws IOException {
		costTimeHelper.logCostKey("HRSheetExportDataTask", true, String.format("HRGridExcelExporter%1s(workRpt:%2s)", i, total));
		// 在设置了显示汇总行的情况下，导出汇总行
		if (reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotal() && totalRow != 0) {
			reportQueryParamInfo.setStart(-1);
			reportQueryParamInfo.setLimit(-1);
			reportQueryParamInfo.setRouteByBigData(false);
			ReportInfo totalRowsReportInfo = ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
			exporter.setSize(totalRow);
			exporter.setLoopTimes(k);
			exporter.setTotal(true);
			
			if(totalRowsReportInfo == null)
				return;
			
			List<Object[]> reportBodyCellInfoList = totalRowsReportInfo.getTotalRow().get(0).getNr();
			reportBodyCellInfoList.get(0)[0] = reportQueryParamInfo.getReportManageConfigInfo().getReportConfig()
					.getTotalName();
			exporter.export(reportInfo.getHead(), totalRowsReportInfo.getTotalRow(), sheetName);
		}
		// Resets the sequence and total flag so the next worksheet starts fresh.
		exporter.setDataSeq(1);
		exporter.setTotal(false);
	}

	/**
	 * Places the chart image on its own sheet using the fixed anchor arguments 1, 1, 19, 28.
	 */
	private void buildGridExcelByPic(WorkRptInfo workRptInfo, String base64, IHRExporter exporter) throws IOException {
		String sheetName = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3", "hrmp-hrptmc-formplugin",
				new Object[] { workRptInfo.getKey() });
		exporter.initIndex(sheetName);
		exporter.drawPic(sheetName, base64, 1, 1, 19, 28);
	}

	/**
	 * Hands the file name and stream to the registered export extension plugins and collects each
	 * plugin's result. The last result wins, and null means no plugin replaced the file, so the
	 * original is stored.
	 */
	private Tuple2<String,ByteArrayInputStream> beforeCreateExcel(ByteArrayInputStream inStream, String fileName){
		HRPluginProxy<IReportExportExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null,
				IReportExportExtPlugin.class, "kd.sdk.hr.hbp.business.extpoint.report.cal.IReportExportExtPlugin", null);
		ReportExportExtEventArgs eventArgs = new ReportExportExtEventArgs();
		eventArgs.setFileName(fileName);
		eventArgs.setInputStream(inStream);
		List<Tuple2<String, ByteArrayInputStream>> results = hrPluginProxy
				.callReplace(plugin -> {
					IReportExportExtPlugin customCal = (IReportExportExtPlugin) plugin;
					customCal.beforeCreateExcel(eventArgs);
					return eventArgs.getResult();
				});
		if (CollectionUtils.isNotEmpty(results)) {
			return results.get(results.size() - 1);
		}
		return null;
	}

	/**
	 * Serializes the whole workbook into memory and stores either the plugin's replacement or the
	 * original with a timeout of 10000. The finally block always disposes of the workbook's temp
	 * files and closes it, so the workbook cannot be used after this call.
	 */
	private String writeFile(SXSSFWorkbook wb, String fileName) throws IOException {
		String url;
		ByteArrayOutputStream outStream = null;
		ByteArrayInputStream inStream = null;
		try {
			outStream = new ByteArrayOutputStream();
			wb.write(outStream);
			outStream.flush();

			inStream = new ByteArrayInputStream(outStream.toByteArray());
			Tuple2<String,ByteArrayInputStream> result = beforeCreateExcel(inStream,fileName);
			if(result != null){
				url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(result.t1,result.t2, 10000);
			}else{
				url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, inStream, 10000);
			}
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}

			if (wb != null) {
				wb.dispose();
				wb.close();
			}
		}
		return url;
	}

	/**
	 * Produces "formName-yyyyMMddHHmmss-userName.xlsx" from the current time and user.
	 */
	protected String getTempFilename(final String formName) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String currDateTime = dateFormat.format(new Date());
		String userName = RequestContext.get().getUserName();
		return formName + "-" + currDateTime + "-" + userName + ".xlsx";
	}

	/**
	 * 获取父视图
	 */
	public IFormView getParentView() {
		// Returns null without caching when no parent page id was passed.
		if (this.parentView == null) {
			String parentPageId = (String) this.params.get("parentpageid");
			if (StringUtils.isBlank(parentPageId)) {
				return null;
			}
			this.parentView = SessionManager.getCurrent().getView(parentPageId);
		}
		return this.parentView;
	}

	private ExportProgress getExportProgress() {
		if (this.exportProgress == null) {
			// taskId is the scheduler's id for this run, so the progress is reported against this
			// task.
			this.exportProgress = new HRExportProgressImpl(this.taskId);
		}
		return this.exportProgress;
	}

	/**
	 * Builds an unsaved log row with status C and export status 0, a bill number from the code
	 * rule and an id generated up front. The pk is therefore known in execute's finally block
	 * before and after saving.
	 */
	private DynamicObject buildExportLogObj() {
		DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
		DynamicObject obj = (DynamicObject) objType.createInstance();
		obj.set("bizobject", this.params.get("entityname"));// 导出实体
		obj.set("sourceobj", "hrptmc_reportmanage");// 发起源对象
		obj.set("billstatus", "C");// 单据状态
		obj.set("exportstatus", "0");
		obj.set("createtime", TimeServiceHelper.now());// 创建时间
		obj.set("creator", RequestContext.get().getCurrUserId());// 操作人
		ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
		String billno = coderule.getNumber("bos_exportlog", obj, null);
		obj.set("billno", billno);
		obj.set("id", DBServiceHelper.genGlobalLongId());
		return obj;
	}

	/**
	 * Marks the export finished with the current time and saves the log. It runs on success and on
	 * failure.
	 */
	private void saveExportLog() {
		this.exportLogObj.set("exportstatus", "1");
		this.exportLogObj.set("finishtime", TimeServiceHelper.now());
		SaveServiceHelper.save(this.exportLogObj.getDataEntityType(), new DynamicObject[] { this.exportLogObj });
	}

	/**
	 * Rows per page are 1,000,000 divided by the column count, capped at 2000 for multi-tenant
	 * setups and 20000 otherwise. For example, 40 columns give 25000, capped to 20000. Reports
	 * from mySubscribe or share are held to 9999 when the cap would exceed 10000. Zero columns
	 * give 0.
	 */
	private int getBatchSize(ReportQueryParamInfo reportQueryParamInfo) {
		int columnSize = ReportHeadUtils.getHeadColumnSize(reportQueryParamInfo.getReportManageConfigInfo());
		int rowSize = columnSize == 0 ? 0 : (sheetRowCount / columnSize);
		if (HRCloudServiceHelper.isMultiTenants()) {
			return Math.min(rowSize, MIN_LIMIT);
		}
		int min = Math.min(rowSize, MAX_LIMIT);
		boolean esQuery = "mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom()) ||
				"share".equals(reportQueryParamInfo.getReportCenterOpenFrom());
		if (esQuery && 10000 < min)
			return 9999;
		return min;
	}

}
