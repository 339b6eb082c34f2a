/*
 * Limits the vertical-proportion option on index fields to reports with no more than 50 data rows.
 * Both validators get the row count from ReportQueryUtil with a page size of 51. The drag
 * validator first writes the new rows and columns into the current work report, so the count
 * reflects the new layout. The other methods list or clear the vp flag on row fields.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 指标“显示为纵向比例”：报表数据不超过50行时才可开启
 */
public class ReportFieldSetVpUtil {

    /**
     * The limit is inclusive: a total of 50 passes and 51 fails.
     */
    private static final long MAX_VP_ROWS = 50L;

    private ReportFieldSetVpUtil() {
    }

    /**
     * 开启时校验报表的数据行数
     */
    public static boolean validateSetVp(String fieldAlias, boolean isSetVp, ReportManageConfigInfo reportManageConfigInfo) {
        // Turning the option off always passes without running a count.
        return !isSetVp || countRows(reportManageConfigInfo) <= MAX_VP_ROWS;
    }

    /**
     * 开启了纵向比例的指标别名
     */
    public static List<String> findAllSetVpIndexes(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        return FieldInfoUtil.getAllRowFields(rowAndColCfgInfo.getRows()).stream()
                .filter(field -> "2".equals(field.getType()) && field.getVp()).map(FieldInfo::getNumberAlias).collect(Collectors.toList());
    }

    /**
     * 拖拽后维度有变化时，按新的行列校验报表的数据行数
     */
    public static boolean validateForDragDimField(ReportHeadRowAndColCfgInfo oldHeadInfo, ReportHeadRowAndColCfgInfo newHeadInfo,
            ReportManageConfigInfo reportManageConfigInfo) {
        // The alias lists are compared in order: non-index row aliases first, then column aliases.
        // Reordering the dimensions therefore also triggers a recount.
        if (getDimAliases(oldHeadInfo).equals(getDimAliases(newHeadInfo))) {
            return true;
        }
        // This changes the shared config so that countRows queries the new layout, and the change
        // remains after the call returns.
        reportManageConfigInfo.getCurWorkRpt().setRows(newHeadInfo.getRows());
        reportManageConfigInfo.getCurWorkRpt().setColumns(newHeadInfo.getColumns());
        return countRows(reportManageConfigInfo) <= MAX_VP_ROWS;
    }

    public static void cancelAllIndexVp(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        FieldInfoUtil.getAllRowFields(rowAndColCfgInfo.getRows()).forEach(field -> field.setVp(false));
    }

    private static List<String> getDimAliases(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        List<String> aliases = FieldInfoUtil.getAllRowFields(rowAndColCfgInfo.getRows()).stream()
                .filter(field -> !"2".equals(field.getType())).map(FieldInfo::getNumberAlias).collect(Collectors.toList());
        rowAndColCfgInfo.getColumns().forEach(field -> aliases.add(field.getNumberAlias()));
        return aliases;
    }

    private static long countRows(ReportManageConfigInfo reportManageConfigInfo) {
        // Passes offset 0 and a page size of 51, one more than the limit.
        return ReportQueryUtil.getReportTotal(ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0, (int) MAX_VP_ROWS + 1, null));
    }
}
