/*
 * A static facade for report querying that forwards each call unchanged to ReportParamUtil,
 * ReportInfoUtil, ReportSummaryUtil or ReportDetailUtil and adds no logic of its own. The query
 * methods take a ReportQueryParamInfo, such as the one getReportQueryParamInfo builds from the
 * manage config, paging start and limit, and page id.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;

public class ReportQueryUtil implements ReportManageConstants {
	/**
	 * The private constructor prevents instantiation, so the class is used only through its static
	 * methods.
	 */
	private ReportQueryUtil() {
	}

	public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start,
			int limit, String pageId){
		// This overload always passes drilling as false.
		return ReportParamUtil.getReportQueryParamInfo(reportManageConfigInfo, start, limit, pageId, false);
	}

	public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start,
			int limit, String pageId, boolean drilling){
	    // The drilling flag is passed through so the parameters can be built for a drill-down
	    // query.
	    return ReportParamUtil.getReportQueryParamInfo(reportManageConfigInfo, start, limit, pageId, drilling);
	}

	public static ReportInfo getReportInfo(ReportQueryParamInfo rptQueryParamInfo){
		return ReportInfoUtil.getReportInfo(rptQueryParamInfo);
	}

	/**
	 * Returns the body rows under the tree node identified by parentId.
	 */
	public static List<ReportBodyRowInfo> getReportTreeChildrenInfo(ReportQueryParamInfo reportQueryParamInfo, String parentId){
		return ReportInfoUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
	}

	public static ReportResult queryData4Summary(ReportQueryParamInfo reportQueryParamInfo){
		return ReportSummaryUtil.queryData4Summary(reportQueryParamInfo);
	}

	public static long getReportTotal(ReportQueryParamInfo reportQueryParamInfo) {
		// The total is returned as a long, so large row counts do not overflow an int.
		return ReportSummaryUtil.getReportTotal(reportQueryParamInfo);
	}

	public static ReportInfo getReportTotalRows(ReportQueryParamInfo reportQueryParamInfo){
		return ReportSummaryUtil.getReportTotalRows(reportQueryParamInfo);
	}

	public static ReportResult queryData4Detail(ReportQueryParamInfo reportQueryParamInfo){
		return ReportDetailUtil.queryData4Detail(reportQueryParamInfo);
	}

	public static ReportCalculateInfo getReportCalculateInfo4Detail(ReportQueryParamInfo reportQueryParamInfo){
		return ReportDetailUtil.getReportCalculateInfo4Detail(reportQueryParamInfo);
	}

	/**
	 * 添加字段到行级字段集合
	 * @param rowFieldList 行级字段集合
	 * @param fieldInfo 字段信息
	 * @param allCalFields 计算字段信息
	 * @param dimMap 维度映射关系
	 */
	public static void addRowField(List<ReportField> rowFieldList, FieldInfo fieldInfo
			, Map<String, CalculateFieldBo> allCalFields, DimMapBo dimMap) {
		// Delegates with all four arguments unchanged, so any change to rowFieldList happens
		// inside ReportDetailUtil.
		ReportDetailUtil.addRowField(rowFieldList, fieldInfo, allCalFields, dimMap);
	}

}
