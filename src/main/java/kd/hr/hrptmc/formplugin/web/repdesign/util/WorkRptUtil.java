/*
 * Builds and switches the work reports of a report scheme. getWorkRpt turns hrptmc_workrpt records
 * into WorkRptInfo objects, parsing rows, columns and dim maps from JSON, and does not set the
 * show flag. switchWorkRpt marks only the work reports whose id matches as shown, and
 * getCurWorkRptInfo returns the first shown one. Keys are numeric strings, which genKey depends
 * on.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * 分析报表（工作表）：hrptmc_workrpt 的记录（rptmanage 方案id、key 序号、row 行字段JSON、column 列字段JSON）
 */
public class WorkRptUtil {

    private WorkRptUtil() {
    }

    /**
     * 新的汇总表
     */
    public static WorkRptInfo genWorkRptInfo() {
        WorkRptInfo workRptInfo = new WorkRptInfo();
        // A new work report gets a generated id and key "1", is shown, and has report config type
        // "0". Callers that already have work reports should assign a key with genKey.
        workRptInfo.setWorkRptId(String.valueOf(ID.genLongId()));
        workRptInfo.setKey("1");
        workRptInfo.setShow(true);
        workRptInfo.getReportConfig().setType("0");
        return workRptInfo;
    }

    /**
     * 方案的分析报表，都未标记显示（未标记时当前的是第一个）
     */
    public static List<WorkRptInfo> getWorkRpt(Long rptManageId, AnObjDetailInfo anObjDetail) {
        List<WorkRptInfo> workRptInfos = new ArrayList<>();
        for (DynamicObject dy : ReportManageService.getWorkRpts(rptManageId)) {
            WorkRptInfo workRptInfo = new WorkRptInfo();
            workRptInfo.setWorkRptId(dy.getString("id"));
            workRptInfo.setKey(dy.getString("key"));
            // Each record's report config is loaded separately, by the record's id.
            workRptInfo.setReportConfig(ReportManageUtil.getReportConfig(dy.getLong("id")));
            // A null JSON column leaves the WorkRptInfo default in place.
            if (dy.getString("row") != null) {
                workRptInfo.setRows(SerializationUtils.fromJsonStringToList(dy.getString("row"), RowFieldInfo.class));
            }
            if (dy.getString("column") != null) {
                workRptInfo.setColumns(SerializationUtils.fromJsonStringToList(dy.getString("column"), FieldInfo.class));
            }
            if (dy.getString("dimmap") != null) {
                workRptInfo.setDimMaps(SerializationUtils.fromJsonStringToList(dy.getString("dimmap"), DimMapBo.class));
            }
            workRptInfos.add(workRptInfo);
        }
        return workRptInfos;
    }

    /**
     * 当前显示的分析报表，没有时为null
     */
    public static WorkRptInfo getCurWorkRptInfo(List<WorkRptInfo> workRptInfos) {
        // Gives null when no work report is marked shown.
        return workRptInfos.stream().filter(WorkRptInfo::getShow).findFirst().orElse(null);
    }

    /**
     * 新分析报表的序号：已有序号的最大值加1
     */
    public static String genKey(List<WorkRptInfo> workRptInfos) {
        // Example: keys "1" and "3" give "4", and an empty list gives "1". A non-numeric key
        // throws NumberFormatException.
        return String.valueOf(workRptInfos.stream().mapToInt(info -> Integer.parseInt(info.getKey())).max().orElse(0) + 1);
    }

    /**
     * 切换当前显示的分析报表
     */
    public static void switchWorkRpt(ReportManageConfigInfo reportManageConfigInfo, String workRptId) {
        // Sets show to true for matching ids and false for all others, so an unknown id leaves
        // none shown.
        reportManageConfigInfo.getWorkRpt().forEach(workRptInfo -> workRptInfo.setShow(workRptInfo.getWorkRptId().equals(workRptId)));
    }

    /**
     * 查询切换到该分析报表，行政组织汇总按该表是否树形展示
     */
    public static void switchWorkRpt(ReportQueryParamInfo reportQueryParamInfo, String workRptId) {
        switchWorkRpt(reportQueryParamInfo.getReportManageConfigInfo(), workRptId);
        if (reportQueryParamInfo.getAdminOrgSummaryInfo() != null) {
            // Runs after the switch so that isTreeShow sees the updated show flags.
            reportQueryParamInfo.getAdminOrgSummaryInfo().setTreeShow(ReportInfoUtil.isTreeShow(reportQueryParamInfo.getReportManageConfigInfo()));
        }
    }

    /**
     * 切换到第index个分析报表
     */
    public static void switchWorkRpt(ReportManageConfigInfo reportManageConfigInfo, int index) {
        // index is zero-based into getWorkRpt(); an index out of range throws
        // IndexOutOfBoundsException.
        switchWorkRpt(reportManageConfigInfo, reportManageConfigInfo.getWorkRpt().get(index).getWorkRptId());
    }

    /**
     * 是否有多个分析报表
     */
    public static boolean isMulWorkRpt(ReportManageConfigInfo reportManageConfigInfo) {
        return reportManageConfigInfo.getWorkRpt().size() > 1;
    }
}
