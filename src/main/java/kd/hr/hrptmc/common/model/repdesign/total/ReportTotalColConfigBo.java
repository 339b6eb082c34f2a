/*
 * Configures total columns: where totals appear, whether a subtotal or grand total column is shown
 * and under which multilingual name, which dimension fields split the subtotals, and one algorithm
 * map per measure. Both booleans default to false, so a new instance shows neither column.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 列总计配置：显示位置、小计列与总计列及其名称、小计维度（逗号分隔）与指标算法
 */
public class ReportTotalColConfigBo {

    private String showLocation;

    private boolean showSubTotalCol;

    private LocaleString subTotalColName;

    private boolean showTotalCol;

    private LocaleString totalColName;

    /**
     * A single comma-joined string; this class neither splits it nor checks it.
     */
    private String dimField;

    /**
     * Each map is kept as given, and no keys are checked here. The list starts empty, the getter
     * returns the live list, and the setter replaces it without copying.
     */
    private List<Map<String, String>> indexAlgorithmList = new ArrayList<>();

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public boolean getShowSubTotalCol() {
        return showSubTotalCol;
    }

    public void setShowSubTotalCol(boolean showSubTotalCol) {
        this.showSubTotalCol = showSubTotalCol;
    }

    public LocaleString getSubTotalColName() {
        return subTotalColName;
    }

    public void setSubTotalColName(LocaleString subTotalColName) {
        this.subTotalColName = subTotalColName;
    }

    public boolean getShowTotalCol() {
        return showTotalCol;
    }

    public void setShowTotalCol(boolean showTotalCol) {
        this.showTotalCol = showTotalCol;
    }

    public LocaleString getTotalColName() {
        return totalColName;
    }

    public void setTotalColName(LocaleString totalColName) {
        this.totalColName = totalColName;
    }

    public String getDimField() {
        return dimField;
    }

    public void setDimField(String dimField) {
        this.dimField = dimField;
    }

    public List<Map<String, String>> getIndexAlgorithmList() {
        return indexAlgorithmList;
    }

    public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
        this.indexAlgorithmList = indexAlgorithmList;
    }
}
