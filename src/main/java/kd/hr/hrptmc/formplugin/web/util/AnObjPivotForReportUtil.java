/*
 * Removes the source fields of pivot indexes from the analysis object's dimension and index lists,
 * so that only the pivoted results remain selectable for the report.
 */
package kd.hr.hrptmc.formplugin.web.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;

/**
 * 业务对象透视：有透视指标时，透视前的维度与指标字段不再供报表选用
 */
public class AnObjPivotForReportUtil {

    private AnObjPivotForReportUtil() {
    }

    public static void removeOriginFieldForAnObjPivot(ReportManageConfigInfo reportManageConfigInfo) {
        AnObjDetailInfo anObjDetail = reportManageConfigInfo.getAssignObj();
        List<PivotIndexFieldBo> pivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(
                Long.valueOf(anObjDetail.getAnObj().getId()), anObjDetail.getQueryFields(), anObjDetail.getAnObjCalFields(), false);
        Set<String> originAliases = new HashSet<>();
        // Each pivot index contributes its source dimension alias and its source index alias.
        pivotIndexes.forEach(pivotIndex -> {
            originAliases.add(pivotIndex.getPivotDimAlias());
            originAliases.add(pivotIndex.getPivotIndexAlias());
        });
        anObjDetail.getDimensionList().removeIf(field -> originAliases.contains(field.getFieldAlias()));
        // Index fields flagged as pivot indexes are kept even when their alias is in the set;
        // dimensions get no such exception.
        anObjDetail.getIndexList().removeIf(field -> !field.getPivotIndex() && originAliases.contains(field.getFieldAlias()));
    }
}
