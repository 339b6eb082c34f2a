/*
 * Static helper for pages opened with a version time. When a history version exists for that time,
 * it rebuilds the report's configuration from the given record and replaces its analysis object
 * with one loaded for that time.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionService;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;

/**
 * 报表页面的历史版本：页面按某一时间（versionTime）查看时，报表取该时间有效的历史版本
 */
public final class ReportHisPageService {

    private ReportHisPageService() {
    }

    /**
     * 页面查看时间的历史版本配置；不按时间查看或该时间没有历史版本时为null
     */
    public static ReportManageConfigInfo switchReportConfigHisVersion(DynamicObject reportManageDy, FormShowParameter formShowParameter) {
        Date versionTime = ReportCenterUtil.getVersionTime(formShowParameter.getCustomParams());
        long rptManageId = reportManageDy.getLong("id");
        // The history version is fetched only to test that one exists; its content is not used
        // here. Having no version time and having no version both give null.
        if (versionTime == null || ReportHisVersionService.getInstance().getReportHisVersionConfigBo(rptManageId, versionTime) == null) {
            return null;
        }
        ReportManageConfigInfo reportManageConfigInfo = ReportManageUtil.getReportManageConfigInfo(reportManageDy);
        // The rest of the configuration comes from ReportManageUtil on the same record; only the
        // analysis object is loaded with the version time, using the record's anobjid and the
        // report id.
        reportManageConfigInfo.setAssignObj(RptAnObjUtil.getAnObjDetailContainsPreIdx(reportManageDy.getLong("anobjid.id"), rptManageId, true, versionTime));
        return reportManageConfigInfo;
    }
}
