package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.Map;

import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 行列转置与业务对象透视
 */
public class ReportPivotUtil {

    private ReportPivotUtil() {
    }

    /**
     * 行列转置的字段
     */
    public static void handTransposeConfigInfoList(ReportCalculateInfo reportCalculateInfo, MergeInfo rowColTransposition,
                                                   Map<String, CalculateFieldBo> allCalFields) {
    }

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
        return null;
    }
}
