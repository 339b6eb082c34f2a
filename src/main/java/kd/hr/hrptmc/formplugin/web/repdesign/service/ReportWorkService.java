/*
 * Handles the worksheet and data-filter actions of the report design page, with every change kept
 * in the plugin's page cache. Worksheet operations read the cached "reportManageConfigInfo",
 * change its worksheet list and send a WorkRptCallBackInfo to the front-end control. Filter
 * operations read the same config and send the changed FilterDataBo to the control as JSON. Each
 * change is written back under the "filter", "workRptInfo" or "anObjDetailInfo" key. newFilter
 * turns a raw field description into a typed filter from its field path, base-data number, complex
 * type and control type.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.IF7Control;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterBoUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;
import kd.hr.hrptmc.formplugin.web.workbench.service.WorkBenchService;

/**
 * Gets plugin access and the page-cache helpers from ReportService, and acts as the IF7Control
 * whose invokeControl pushes results to the page.
 */
public class ReportWorkService extends ReportService implements IF7Control {
	private static final Log LOGGER = LogFactory.getLog(ReportWorkService.class);
	
	public ReportWorkService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
		super(plugin, rptCacheService);

	}
	
	/**
	 * Picks the action from the JSON "type": "add", "del" or "switch". Any other type only stores
	 * the sent worksheet under "workRptInfo" and sends no callback. Add and switch first drop the
	 * cached "reportInfo" so the next render is built for the new active sheet; delete keeps it.
	 */
	public void setWorkRpt(String workRptStr) {
		WorkRptOptInfo workRptOptInfo = SerializationUtils.fromJsonString(workRptStr, WorkRptOptInfo.class);
		if ("add".equals(workRptOptInfo.getType())) {
			removePageCache("reportInfo");
			newWorkRpt();
		} else if ("del".equals(workRptOptInfo.getType())) {
            delWorkRpt(workRptOptInfo.getWorkRptId());
		} else if ("switch".equals(workRptOptInfo.getType())) {
            removePageCache("reportInfo");
			switchWorkRpt(workRptOptInfo.getWorkRptId());
		} else {
			putPageCache("workRptInfo", workRptOptInfo.getWorkRpt());
		}
	}
	
	/**
	 * Adds a blank worksheet and makes it the only visible one.
	 */
	private void newWorkRpt() {
        // 工作表配置项
		WorkRptInfo workRptInfo = WorkRptUtil.genWorkRptInfo();
		// 已配置好de的工作表集合
		ReportManageConfigInfo rptMngCfgInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
		List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
		// The key is made from the existing list before the new sheet is added, so genKey sees
		// only the sheets that already exist.
		workRptInfo.setKey(WorkRptUtil.genKey(workRptInfoList));
		// 工作表配置是一个新的配置项，因此需要全部设置未不显示，并且将旧的报表界面是否显示也置为未显示
		workRptInfoList.forEach(info -> {
			info.setShow(false);
			// Also clears each sheet's "hf" config list so the next render starts with no
			// leftovers from the sheet that was shown before.
			info.getReportConfig().getHf().clear();
		});
		workRptInfoList.add(workRptInfo);
		putPageCache("workRptInfo", workRptInfoList);
		// The callback carries the whole config, so the control redraws every sheet tab, not just
		// the new one.
		invokeControl(new WorkRptCallBackInfo(rptMngCfgInfo));
	}
	
    /**
     * Deletes a worksheet, removes the date-field preset calculated fields that refer to it, and
     * makes the first remaining sheet visible if the deleted one was showing.
     */
    private void delWorkRpt(String workRptId) {
        ReportManageConfigInfo rptMngCfgInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        // 编辑态检查是否已被工作台引用，已被引用的工作表不允许被删除
        String publishWorkStatus = (String) plugin.getView().getModel().getValue("publishworkstatus");
        // The workbench reference check runs only when the publish-work status field equals "A".
        // It can block only the sheet being deleted when it is the first worksheet stored for this
        // config, and only when WorkBenchService reports a reference to it.
        if (HRStringUtils.equals(publishWorkStatus, "A")) {
            DynamicObject workRptDy = ReportManageService.getFirstWorkRpt(rptMngCfgInfo.getId());
            if (null != workRptDy && workRptId.equals(workRptDy.getString("id")) && WorkBenchService.checkWorkBenchReference(rptMngCfgInfo.getId(),
                Long.parseLong(workRptId))) {
                plugin.getView().showErrorNotification(
                    ResManager.loadKDString("该工作表已被工作台引用，不允许删除。", "ReportWorkService_1", "hrmp-hrptmc-formplugin"));
                return;
            }
        }
        // 删除日期字段预置计算字段信息
        PreIndexReportPageHandler preIndexReportPageHandler = new PreIndexReportPageHandler(getPlugin());
        // This cleanup runs before the sheet leaves the list, so the handler still sees the sheet
        // whose calculated fields it removes.
        AnObjDetailInfo anObjDetailInfo = preIndexReportPageHandler.removeRefPreIdxCalFields(rptMngCfgInfo, workRptId);
        putPageCache("anObjDetailInfo", anObjDetailInfo);
        // 删除指定工作表
		List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
        // Every entry with a matching id is removed, so a duplicated id takes out all its copies.
        workRptInfoList.removeIf(info -> info.getWorkRptId().equals(workRptId));
		// If no sheet is left with show set, the first sheet is shown. This assumes at least one
		// sheet remains after removal.
		if (null == WorkRptUtil.getCurWorkRptInfo(workRptInfoList)) { 
			workRptInfoList.get(0).setShow(true);
		}
		putPageCache("workRptInfo", workRptInfoList);
		invokeControl(new WorkRptCallBackInfo(rptMngCfgInfo));
	}
	
	/**
	 * Sets show to true only on the sheet whose id matches and to false on all others. An unknown
	 * id leaves no sheet visible. It also clears every sheet's "hf" list, as newWorkRpt does.
	 */
	private void switchWorkRpt(String workRptId) {
		// 已配置好de的工作表集合
		ReportManageConfigInfo rptMngCfgInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
		List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
		workRptInfoList.forEach(info -> {
			info.setShow(workRptId.equals(info.getWorkRptId()));
			info.getReportConfig().getHf().clear();
		});
		putPageCache("workRptInfo", workRptInfoList);
		invokeControl(new WorkRptCallBackInfo(rptMngCfgInfo));
	}



	/******************************************** 数据过滤 begin ********************************************/
	/**
	 * 打开数据过滤设置界面
	 * @param isSysPreset：是否是系统预置的报表
	 */
	public void showDataFilterForm(boolean isSysPreset) {
		ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
		// Read-only mode is used for system-preset reports and whenever the form was opened with
		// status VIEW. Either condition alone is enough.
		boolean isView = isSysPreset || "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString());
		ReportManagePopUtil.openDataFilterForm(plugin, reportManageConfigInfo, isView);
	}

    /**
     * 打开筛选标记面板
     * @param rptManageId
     */
    public void openRptMarkPop(long rptManageId) {
        // Passes the cached ReportMarkInfo straight to the popup; it may be null if nothing was
        // cached under "reportMarkInfo".
        ReportManagePopUtil.openRptMarkPop(plugin, rptManageId, getPageCache("reportMarkInfo", ReportMarkInfo.class));
    }

    /**
	 * 修改字段显示名
	 * @param filterDataBoStr
	 */
	public void setFilterName(String filterDataBoStr) {
		FilterDataBo filterDataBo = SerializationUtils.fromJsonString(filterDataBoStr, FilterDataBo.class);
		ReportManagePopUtil.openFilterSetDisplayNamePop(plugin, filterDataBo);
	}

	@ExcludeFromJacocoGeneratedReport
	public void setFilterIndex(String eventArgs) {
		// Stores the raw event string under "filter" unparsed, replacing any cached filter list
		// held there.
		putPageCache("filter", eventArgs);
	}

	/**
	 * Routes one filter event from its fields, checked in this order: status "delete", "new",
	 * "adminOrg", "displayMode", then type "changeFilterAlias". Anything else opens the filter
	 * settings popup. A JSON parse failure is only logged.
	 */
	@ExcludeFromJacocoGeneratedReport
	public void setFilterConfig(String eventArgs) {
		try {
			FilterDataBo filterDataBo = SerializationUtils.fromJsonString(eventArgs, FilterDataBo.class);
			// The current millis are stamped on the data before any branch. Two edits of the same
			// field then differ, even in the JSON sent to the control.
			filterDataBo.getData().setTimeStr(String.valueOf(System.currentTimeMillis()));
			ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
			VirtualConfigInfo virtualConfigInfo = rptManageConfigInfo.getVirtualConfigInfo();
			// A config with VirtualConfigInfo marks the field as a virtual-entity field and copies
			// its historical-date query setting. Without one, the flag is cleared.
			if(virtualConfigInfo != null){
				filterDataBo.getData().setVirtualEntityField(true);
				filterDataBo.getData().setHisDateQuery(virtualConfigInfo.getHisDateQuery());
			}else{
				filterDataBo.getData().setVirtualEntityField(false);
			}
			if(HRStringUtils.equals(filterDataBo.getStatus(),"delete")){
				deleteFilter(filterDataBo, rptManageConfigInfo.getFilter());
				return;
			}

			if (HRStringUtils.equals(filterDataBo.getStatus(), "new")) {
				newFilter(filterDataBo, rptManageConfigInfo);
				return;
			}
			// Makes the admin-org filter match how the org field is grouped in the row header.
			// With no row groups, it takes the first single-select admin-org filter in the cached
			// "filter" list, makes it multi-select and sets containSub to "1". If every admin-org
			// filter is already multi-select, nothing changes.
			if (HRStringUtils.equals(filterDataBo.getStatus(), "adminOrg")) {
				ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
						ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
				List<RowFieldInfo> rows = reportHeadRowAndColCfgInfo.getRows();
				if (CollectionUtils.isEmpty(rows)) {
					List<FilterBo> filterBoList = (List<FilterBo>) getPageCache("filter", FilterBo.class);
					if (CollectionUtils.isEmpty(filterBoList)){
						return;
					}
					for (FilterBo filterBo : filterBoList) {
						if (FilterType.ADMIN_ORG.getValue().equals(filterBo.getFilterType())&&!filterBo.getBaseDataMul()) {
							filterBo.setBaseDataMul(true);
							filterBo.setContainSub("1");
							filterDataBo.setData(filterBo);
							putPageCache("filter", filterBoList);
							invokeControl(HRJSONUtils.toString(filterDataBo));
							return;
						}
					}
					return;
				}
				// Only the first row group whose complex type is "adminorg" is handled. A null
				// from handleAdminOrg means no filter uses that field, so nothing is cached or
				// sent.
				for (RowFieldInfo row : rows) {
					FieldInfo fieldInfo = row.getGroupName();
					if("adminorg".equals(fieldInfo.getComplexType())){
						FilterBo bo = handleAdminOrg(rptManageConfigInfo, fieldInfo);
						if(bo==null){
							return;
						}
						filterDataBo.setData(bo);
						putPageCache("filter", rptManageConfigInfo.getFilter());
						invokeControl(HRJSONUtils.toString(filterDataBo));
						return;
					}
				}
				return;
			}
			// Only the first filter whose type equals "adminorg" is switched to multi-select;
			// later ones stay as they were.
			if (HRStringUtils.equals(filterDataBo.getStatus(),"displayMode")){
				List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
				for (FilterBo filterBo : filterBoList) {
					if ("adminorg".equals(filterBo.getFilterType())){
						filterBo.setBaseDataMul(true);
						putPageCache("filter", rptManageConfigInfo.getFilter());
						filterDataBo.setData(filterBo);
						invokeControl(HRJSONUtils.toString(filterDataBo));
						return;
					}
				}
				return;
			}
			// This branch tests getType, not getStatus. Every filter with the same field alias
			// gets the new alias, and no control callback is sent.
			if (HRStringUtils.equals(filterDataBo.getType(),"changeFilterAlias")){
				List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
				for (FilterBo filterBo : filterBoList) {
					if (HRStringUtils.equals(filterBo.getFieldAlias(),filterDataBo.getData().getFieldAlias())){
						filterBo.setFilterAlias(filterDataBo.getData().getFilterAlias());
					}
				}
				putPageCache("filter", rptManageConfigInfo.getFilter());
				return;
			}
			ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
			ReportManagePopUtil.openFilter(plugin, reportManageConfigInfo, filterDataBo);
		} catch (IOException e) {
                LOGGER.error(e);
        }
	}

	/**
	 * Removes every filter whose field alias matches the event's. The list is written back even
	 * when it was empty to begin with.
	 */
	private void deleteFilter(FilterDataBo filterDataBo, List<FilterBo> filterBoList) {
		if(filterBoList.size()>0){
		filterBoList.removeIf(filterBo -> HRStringUtils.equals(filterBo.getFieldAlias(), filterDataBo.getData().getFieldAlias()));
	}
        putPageCache("filter", filterBoList);
    }

	/**
	 * Builds a typed filter from a field description, sends the event to the control, and then
	 * appends the filter to the cached list. For example, a path "x!y" gives the suffix "y": a
	 * quarter, month or day split key makes an ENUM filter, and other suffixes make a DATE filter.
	 */
	private void newFilter(FilterDataBo filterDataBo, ReportManageConfigInfo rptManageConfigInfo) throws IOException {
		List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
		FilterBo filterBo = FilterBoUtils.handlerFilterBo(filterDataBo.getData());
		//设置类型
		String controlType = filterBo.getControlType();
		FieldControlType fieldControlTypeByValue = FieldControlType.getFieldControlTypeByValue(controlType);
		String complexType = filterBo.getComplexType();
		String baseDataNum = filterBo.getBaseDataNum();

		String fieldPath = filterBo.getFieldPath();
		if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
			// Takes the text after the first '!', so a path with two markers keeps the second '!'
			// in the suffix.
			String substring = fieldPath.substring(fieldPath.indexOf('!') + 1);
			//有时间分割的是期间范围
			if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_QUARTER.getKey())
					|| HRStringUtils.equals(substring, SplitDateTypeEnum.FN_QUARTER.getKey())
					|| HRStringUtils.equals(substring, SplitDateTypeEnum.SN_MONTH.getKey())
					|| HRStringUtils.equals(substring, SplitDateTypeEnum.FN_MONTH.getKey())
					|| HRStringUtils.equals(substring, SplitDateTypeEnum.SN_DAY.getKey())
					|| HRStringUtils.equals(substring, SplitDateTypeEnum.FN_DAY.getKey())) {
				filterBo.setFilterType(FilterType.ENUM.getValue());
			} else {
				//否则就是日期区间 //季度年月日相关的
				filterBo.setFilterType(FilterType.DATE.getValue());
				// Date filters start with dateType "0". Year-quarter, year-month and year suffixes
				// set a matching dateScope. FN year-month-day switches dateType to "1" and sets no
				// scope. An unmatched suffix keeps dateType "0" and has no scope.
				filterBo.setDateType("0");
				if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_QUARTER.getKey())
						|| HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_QUARTER.getKey())) {
					filterBo.setDateScope("quarter");
				} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_MONTH.getKey())
						|| HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_MONTH.getKey())) {
					filterBo.setDateScope("month");
				} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getKey())) {
					filterBo.setDateType("1");
				//年分割时设置时间为年
				} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR.getKey())
						|| HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR.getKey())) {
					filterBo.setDateScope("year");
				}
				DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(filterBo, rptManageConfigInfo.getAssignObj().getQueryFields());
			}
		} else {
			if (HRStringUtils.isNotEmpty(baseDataNum)) {
				// Base-data fields are typed by complex type only when the alias ends with "name"
				// or "number". Other aliases fall back to control-type typing.
				if (filterBo.getFieldAlias().endsWith("name") || filterBo.getFieldAlias().endsWith("number")) {
					if (FieldComplexType.ADMIN_ORG.compareTo(FieldComplexType.getEnum(complexType)) == 0) {
						filterBo.setFilterType(FilterType.ADMIN_ORG.getValue());
						setBaseDataMul(filterDataBo);
						// Admin-org filters start with orgLevel off. Their multi-select setting
						// comes from the row-header display mode via setBaseDataMul.
						filterBo.setOrgLevel(false);
					} else if (FieldComplexType.HIS_BASE_DATA.compareTo(FieldComplexType.getEnum(complexType)) == 0) {
						filterBo.setFilterType(FilterType.HIS_BASE_DATA.getValue());
					} else {
						filterBo.setFilterType(FilterType.BASE_DATA.getValue());
					}
				} else {
					setFilterTypeByValue(filterBo, fieldControlTypeByValue, rptManageConfigInfo.getAssignObj().getQueryFields());
				}
			} else {
				setFilterTypeByValue(filterBo, fieldControlTypeByValue, rptManageConfigInfo.getAssignObj().getQueryFields());
			}
		}
		// A group field always ends as an ENUM filter, overriding any type chosen above.
		if (filterBo.getGroupField()) {
			filterBo.setFilterType(FilterType.ENUM.getValue());
		}
		// The control gets filterDataBo as it stands here, before the filter joins the cached
		// list.
		invokeControl(HRJSONUtils.toString(filterDataBo));
		filterBoList.add(filterBo);
		putPageCache("filter", filterBoList);
	}

	/**
	 * Does nothing if no row/column config is cached. For a row group of complex type "adminorg"
	 * whose number equals the filter's alias, "tile" mode makes the filter multi-select. Any other
	 * mode makes it single-select and mandatory.
	 */
	private void setBaseDataMul(FilterDataBo filterDataBo) {
		ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
		if (reportHeadRowAndColCfgInfo == null) {
			return;
		}
		List<RowFieldInfo> rows = reportHeadRowAndColCfgInfo.getRows();
		for (RowFieldInfo row : rows) {
			FieldInfo fieldInfo = row.getGroupName();
			if ("adminorg".equals(fieldInfo.getComplexType())) {
				if (HRStringUtils.equals(fieldInfo.getDisplayMode(), "tile")) {
					if (filterDataBo.getData().getFieldAlias().equals(fieldInfo.getNumber())) {
						filterDataBo.getData().setBaseDataMul(true);
					}
				} else {
					if (filterDataBo.getData().getFieldAlias().equals(fieldInfo.getNumber())) {
						filterDataBo.getData().setBaseDataMul(false);
						filterDataBo.getData().setMustInput(true);
					}
				}
			}
        }
	}

	/**
	 * Maps the control type to a filter type: text to STRING, combos to ENUM, dates to DATE with
	 * time-zone info, numerics to NUMBER, and checkbox to BOOLEAN. Unlisted control types leave
	 * the filter type unchanged.
	 */
	private void setFilterTypeByValue(FilterBo filterBo, FieldControlType fieldControlTypeByValue, List<QueryFieldBo> queryFields) {

		switch (fieldControlTypeByValue) {
		case TEXT:
		case MUL_LANG_TEXT:
		case LARGE_TEXT:
			filterBo.setFilterType(FilterType.STRING.getValue());
			break;
		case COMBO:
		case MUL_COMBO:
			filterBo.setFilterType(FilterType.ENUM.getValue());
			break;
		case DATE:
		case DATE_RANGE:
		case DATE_TIME: {
			filterBo.setFilterType(FilterType.DATE.getValue());
			DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(filterBo, queryFields);
			break;
		}
		case INTEGER:
		case BIGINT:
		case DECIMAL:
		case STEPPER:
		case AMOUNT: {
			filterBo.setFilterType(FilterType.NUMBER.getValue());
			break;
		}
		case CHECKBOX: {
			filterBo.setFilterType(FilterType.BOOLEAN.getValue());
			filterBo.setBaseDataMul(false);
			// Checkbox filters get fixed localized yes and no labels for the two boolean values
			// and are always single-select.
			filterBo.setBooleanTrueValue(new LocaleString(ResManager.loadKDString("是", "FilterSettingEdit_14", "hrmp-hrptmc-formplugin")));
			filterBo.setBooleanFalseValue(new LocaleString(ResManager.loadKDString("否", "FilterSettingEdit_15", "hrmp-hrptmc-formplugin")));
			break;
		}
		default:
			break;
		}
	}

	@ExcludeFromJacocoGeneratedReport
	private FilterBo handleAdminOrg(ReportManageConfigInfo rptManageConfigInfo, FieldInfo fieldInfo) {
		FilterBo bo = null;
		if(HRStringUtils.equals(fieldInfo.getDisplayMode(), "tile")) {
			List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
			for (FilterBo filterBo : filterBoList) {
				if (filterBo.getFieldAlias().equals(fieldInfo.getNumber())) {
					filterBo.setBaseDataMul(true);
					filterBo.setContainSub("1");
					bo = filterBo;
				}
			}
		} else {
			List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
			for (FilterBo filterBo : filterBoList) {
				if (filterBo.getFieldAlias().equals(fieldInfo.getNumber())) {
					filterBo.setBaseDataMul(false);
					filterBo.setMustInput(true);
					filterBo.setContainSub("0");
					bo = filterBo;
				}
			}
		}
		return bo;
	}
	
}
