/*
 * Keeps the per-index summary algorithms of total rows and total columns in step with the index
 * fields on a report's rows. Algorithms travel as maps with the keys indexField and algorithm.
 * getIndexAlgorithmList rebuilds this list from the current row fields: indexes still present keep
 * their configured algorithm, and new ones get "auto". The update methods store the result back.
 * Total-column settings also drop subtotal dimensions that are no longer on the columns.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;

/**
 * 汇总算法：指标字段（"indexField"）与其汇总算法（"algorithm"，"auto"为按指标自身的算法）
 */
public class SummaryAlgorithmUtil {

    private SummaryAlgorithmUtil() {
    }

    /**
     * 表头单元是否总计列
     */
    public static boolean isTotal(String separatorPrefix) {
        // Null is not a total. Any prefix that contains the marker character is.
        return separatorPrefix != null && separatorPrefix.contains("\u03b8");
    }

    /**
     * 报表配置分录（indexfield、algorithm）中的指标算法
     */
    public static List<Map<String, String>> getIndexAlgorithmList(DynamicObjectCollection rowAlgorithmColl) {
        // Maps entry rows one to one, without checking whether each index is still on the report.
        List<Map<String, String>> list = new ArrayList<>(rowAlgorithmColl.size());
        for (DynamicObject dy : rowAlgorithmColl) {
            Map<String, String> map = new HashMap<>(4);
            map.put("indexField", dy.getString("indexfield"));
            map.put("algorithm", dy.getString("algorithm"));
            list.add(map);
        }
        return list;
    }

    /**
     * 行上每个指标字段的算法，未配置的为"auto"
     */
    public static List<Map<String, String>> getIndexAlgorithmList(List<RowFieldInfo> rows, List<Map<String, String>> indexAlgorithmList) {
        Map<String, String> configured = indexAlgorithmList2Map(rows, indexAlgorithmList);
        List<Map<String, String>> list = new ArrayList<>();
        // Output order follows FieldInfoUtil.getAllRowFields, and only fields of type "2" get an
        // entry, so algorithms for removed indexes disappear.
        for (FieldInfo field : FieldInfoUtil.getAllRowFields(rows)) {
            if ("2".equals(field.getType())) {
                Map<String, String> map = new HashMap<>(4);
                map.put("indexField", field.getNumberAlias());
                // Example: a configured {amount: sum} with row indexes amount and count gives
                // amount=sum and count=auto.
                map.put("algorithm", configured.getOrDefault(field.getNumberAlias(), "auto"));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 行上指标字段的算法，按唯一别名
     */
    public static Map<String, String> indexAlgorithmList2Map(List<RowFieldInfo> rows, List<Map<String, String>> indexAlgorithmList) {
        // Only entries whose indexField is a key of getAllRowFieldMap are kept. For duplicate
        // entries, the later algorithm wins.
        Set<String> aliases = FieldInfoUtil.getAllRowFieldMap(rows).keySet();
        Map<String, String> map = new HashMap<>(16);
        // A null list yields an empty map, so every index falls back to "auto".
        if (indexAlgorithmList != null) {
            indexAlgorithmList.stream().filter(item -> aliases.contains(item.get("indexField")))
                    .forEach(item -> map.put(item.get("indexField"), item.get("algorithm")));
        }
        return map;
    }

    /**
     * 报表配置（hrptmc_rptconfig）的合计列设置 algorithmcol，没有时为null
     */
    public static ReportTotalColConfigBo getAlgorithmCol(long rptConfigId) {
        // A missing config, or a null or empty algorithmcol, gives null rather than an empty
        // settings object.
        DynamicObject config = new HRBaseServiceHelper("hrptmc_rptconfig").queryOne(rptConfigId);
        String algorithmCol = config == null ? null : config.getString("algorithmcol");
        return algorithmCol == null || algorithmCol.isEmpty() ? null : SerializationUtils.fromJsonString(algorithmCol, ReportTotalColConfigBo.class);
    }

    /**
     * 行上的指标变化后，汇总行的指标算法随之增减
     */
    public static void updateSummaryRow(ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        reportConfigInfo.setIndexAlgorithmList(getIndexAlgorithmList(rowAndColCfgInfo.getRows(), reportConfigInfo.getIndexAlgorithmList()));
    }

    /**
     * 行上的指标、列上的维度变化后，汇总列只保留仍在报表上的小计维度与指标算法
     */
    public static void updateSummaryCol(ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        ReportTotalColConfigBo algorithmCol = reportConfigInfo.getAlgorithmCol();
        // Without total-column settings there is nothing to prune.
        if (algorithmCol == null) {
            return;
        }
        algorithmCol.setIndexAlgorithmList(getIndexAlgorithmList(rowAndColCfgInfo.getRows(), algorithmCol.getIndexAlgorithmList()));
        if (algorithmCol.getDimField() != null) {
            Set<String> columnAliases = rowAndColCfgInfo.getColumns().stream().map(FieldInfo::getNumberAlias).collect(Collectors.toSet());
            // dimField is a comma-separated alias list. Example: "dept,job" with only job on the
            // columns becomes "job". When no alias is left, the result is an empty string, not
            // null.
            algorithmCol.setDimField(Arrays.stream(algorithmCol.getDimField().split(",")).filter(columnAliases::contains).collect(Collectors.joining(",")));
        }
    }

    /**
     * 汇总行弹窗的配置写入报表配置：是否显示总计行、总计名称，指标算法随行上的指标
     */
    public static void reportTotalRowConfig2ReportConfigInfo(ReportTotalRowConfigBo totalRowConfigBo, ReportConfigInfo reportConfigInfo, List<RowFieldInfo> rows) {
        // The flag and name are copied as given, but the algorithm list is rebuilt from rows
        // rather than taken from the dialog bo.
        reportConfigInfo.setTotal(totalRowConfigBo.isShowTotalRow());
        reportConfigInfo.setTotalName(totalRowConfigBo.getTotalRowName());
        reportConfigInfo.setIndexAlgorithmList(getIndexAlgorithmList(rows, reportConfigInfo.getIndexAlgorithmList()));
    }

    /**
     * 报表配置中的汇总行设置，供汇总行弹窗显示
     */
    public static ReportTotalRowConfigBo reportConfigInfo2ReportTotalRowConfig(ReportConfigInfo reportConfigInfo) {
        // Only the flag and the name are filled in; algorithms are not copied into the dialog bo.
        ReportTotalRowConfigBo totalRowConfigBo = new ReportTotalRowConfigBo();
        totalRowConfigBo.setShowTotalRow(reportConfigInfo.getTotal());
        totalRowConfigBo.setTotalRowName(reportConfigInfo.getTotalName());
        return totalRowConfigBo;
    }
}
