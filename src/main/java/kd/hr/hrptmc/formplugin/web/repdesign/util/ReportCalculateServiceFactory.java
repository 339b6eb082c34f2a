/*
 * Builds the ReportCalculateInfo that drives a report calculation from a ReportQueryParamInfo. The
 * report config type selects the summary or the detail builder, and request-level options are then
 * copied onto the result. getReportCalculateInfo does all of this assembly, and
 * getRepCalculateService only wraps its result in a RepCalculateService. When the chosen builder
 * returns null, no options are set and no service is created.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.center.query.EsQueryConverter;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

public class ReportCalculateServiceFactory {

    private final static Log log = LogFactory.getLog(ReportCalculateServiceFactory.class);

    /**
     * The constructor is private because the class only exposes static methods.
     */
    private ReportCalculateServiceFactory() {
    }

    public static ReportCalculateInfo getReportCalculateInfo(ReportQueryParamInfo reportQueryParamInfo) {

        ReportCalculateInfo reportCalculateInfo = null;

        // Type "0" goes to the summary builder. Every other type value, including null, goes to
        // the detail builder.
        if ("0".equals(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType())) {
            reportCalculateInfo = ReportSummaryUtil.getReportCalculateInfo4Summary(reportQueryParamInfo);
            // Admin org summary info is copied only when the builder returned a result and the
            // request carries such info.
            if (null != reportCalculateInfo && null != reportQueryParamInfo.getAdminOrgSummaryInfo()) {
                reportCalculateInfo.setAdminOrgSummaryInfo(reportQueryParamInfo.getAdminOrgSummaryInfo());
                log.info("adminOrgSummaryInfo:{}", reportCalculateInfo.getAdminOrgSummaryInfo());
            }
            // 非树形视图时，不进行树分组视图的切换处理
            if (null != reportCalculateInfo && !ReportInfoUtil.isTreeShow(reportQueryParamInfo.getReportManageConfigInfo())
                    && null != reportCalculateInfo.getAdminOrgSummaryInfo()) {
                // This check runs after the copy above, so it also covers summary info that the
                // builder set itself.
                reportCalculateInfo.getAdminOrgSummaryInfo().setTreeShow(false);
                log.info("adminOrgSummaryInfo:{}", reportCalculateInfo.getAdminOrgSummaryInfo());
            }
        } else {
            reportCalculateInfo = ReportDetailUtil.getReportCalculateInfo4Detail(reportQueryParamInfo);
        }

        // The remaining settings apply to both summary and detail results. A null result is
        // returned unchanged.
        if (null != reportCalculateInfo) {
            //是否需要转换字段类型
            reportCalculateInfo.setTransferField(reportQueryParamInfo.isTransferField());
            List<QueryFieldBo> queryFieldBoList = reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getQueryFields();
            // Time zones are matched from the assigned object's query fields onto the row and
            // column field lists, so this must follow the builder that fills those lists.
            DateTimeFieldTimeZoneUtil.setFieldTimeZone(queryFieldBoList, reportCalculateInfo.getRowFieldList(), reportCalculateInfo.getColumnFieldList());
            // 业务对象透视
            AnalyseObjectPivotService anObjPivotService = ReportPivotUtil.getAnObjPivotQueryService(reportCalculateInfo,
                    reportQueryParamInfo);
            // When no pivot service is available, the pivot flag keeps whatever value the builder
            // gave it.
            if (anObjPivotService != null) {
                reportCalculateInfo.setAnObjPivotService(anObjPivotService);
                reportCalculateInfo.setAnObjPivot(true);
            }
            // 是否路由大数据中心
            reportCalculateInfo.setRouteByBigData(reportQueryParamInfo.getRouteByBigData());
            reportCalculateInfo.setExportOp(reportQueryParamInfo.isExportOp());

            //文件数据源 不需要扩展行计算
            if (HRStringUtils.equals(reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObjType(), "filesource")) {
                // AlgoX is only turned off for the "filesource" object type. Other types keep the
                // builder's value.
                reportCalculateInfo.setAlgoX(false);
            }

            //图表
            reportCalculateInfo.setChartType(reportQueryParamInfo.getChartType());

            // 报表中心报表 ES查询构造
            if (HRStringUtils.isNotEmpty(reportQueryParamInfo.getReportCenterOpenFrom())) {
                // The report center branch takes precedence over the publish branch. ES parameters
                // are set on the info first, and the conversion then runs on that same object.
                ReportCenterUtil.setEsQueryParam(reportCalculateInfo, reportQueryParamInfo.getReportCenterOpenFrom(), reportQueryParamInfo.getMySubscribeId(), reportQueryParamInfo.getShareId());
                EsQueryConverter esQueryConverter = new EsQueryConverter();
                esQueryConverter.convert2EsInfo(reportCalculateInfo);
            }
            // 从发布页面打开
            else if (reportQueryParamInfo.getReportManageConfigInfo().isPublishQuery()) {
                // 处理报表参数
                RptDataExtractQueryConverter.getInstance().convertReportQueryParam(reportCalculateInfo);
            }
            // These paging, limit and recording values are copied last and unconditionally, after
            // either query conversion has run.
            reportCalculateInfo.setObjSortValueMap(reportQueryParamInfo.getObjSortValueMap());
            reportCalculateInfo.setAfterKeyMap(reportQueryParamInfo.getAfterKeyMap());
            reportCalculateInfo.setEsLimit(reportQueryParamInfo.getEsLimit());
            reportCalculateInfo.setRecordCalRecord(reportQueryParamInfo.isRecordCalRecord());
            reportCalculateInfo.setConcurrencyLimit(reportQueryParamInfo.isConcurrencyLimit());
        }

        return reportCalculateInfo;
    }

    public static RepCalculateService getRepCalculateService(ReportQueryParamInfo reportQueryParamInfo) {
        ReportCalculateInfo reportCalculateInfo = getReportCalculateInfo(reportQueryParamInfo);
        // Callers get null instead of a service when no calculation info could be built.
        if(null == reportCalculateInfo){
            return null;
        }

        return new RepCalculateService(reportCalculateInfo);
    }


}
