/*
 * Prepares pivot inputs for report calculation. Transposition configs are built from the headers
 * of a MergeInfo. An analysis-object pivot query service is built from the pivot indexes of the
 * assigned analysis object. The service getter has an overload that takes its config and admin-org
 * summary from ReportQueryParamInfo.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.TransposeConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 行列转置与业务对象透视
 */
public class ReportPivotUtil {

    private ReportPivotUtil() {
    }

    /**
     * 行列转置的字段：每个转置后的行字段，其分组字段及下级分组为转置维度，子字段为转置指标
     */
    public static void handTransposeConfigInfoList(ReportCalculateInfo reportCalculateInfo, MergeInfo rowColTransposition,
                                                   Map<String, CalculateFieldBo> allCalFields) {
        // When no transposition is configured, the calculation info gets no transpose entries.
        if (rowColTransposition == null) {
            return;
        }
        for (RowFieldInfo header : rowColTransposition.getHeaders()) {
            TransposeConfigInfo transposeConfigInfo = new TransposeConfigInfo();
            // Each header yields one TransposeConfigInfo. Its group fields become dimension fields
            // through ReportDetailUtil.addRowField, with calculated fields resolved from
            // allCalFields.
            header._getAllGns().forEach(dim -> ReportDetailUtil.addRowField(transposeConfigInfo.getDimFields(), dim, allCalFields, null));
            // Child fields contribute only their number aliases, as index keys.
            header._getChildFields().forEach(index -> transposeConfigInfo.getIndexKeys().add(index.getNumberAlias()));
            reportCalculateInfo.getTransposeConfigInfoList().add(transposeConfigInfo);
        }
    }

    /**
     * Convenience overload that unwraps the manage config and admin-org summary from the query
     * parameters.
     */
    public static AnalyseObjectPivotService getAnObjPivotQueryService(ReportCalculateInfo reportCalculateInfo,
                                                                      ReportQueryParamInfo reportQueryParamInfo) {
        return getAnObjPivotQueryService(reportCalculateInfo, reportQueryParamInfo.getReportManageConfigInfo(),
                reportQueryParamInfo.getAdminOrgSummaryInfo());
    }

    /**
     * 业务对象透视的查询服务，分析对象没有透视时为null
     */
    public static AnalyseObjectPivotService getAnObjPivotQueryService(ReportCalculateInfo reportCalculateInfo,
                                                                      ReportManageConfigInfo reportManageConfigInfo,
                                                                      AdminOrgSummaryInfo adminOrgSummaryInfo) {
        AnObjDetailInfo anObjDetail = reportManageConfigInfo.getAssignObj();
        // Pivot indexes are looked up from the assigned object's id, its query fields and its
        // calculated fields.
        List<PivotIndexFieldBo> pivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(
                Long.valueOf(anObjDetail.getAnObj().getId()), anObjDetail.getQueryFields(), anObjDetail.getAnObjCalFields(), false);
        // Callers must expect null when the analysis object has no pivot indexes.
        return pivotIndexes.isEmpty() ? null : new AnalyseObjectPivotService(pivotIndexes);
    }
}
