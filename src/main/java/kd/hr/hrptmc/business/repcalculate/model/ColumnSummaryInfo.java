/*
 * Holds the column subtotal and total settings as plain state: two flags say whether each extra
 * column appears, the names label them, and the list and map give the dimensions that get
 * subtotals and the calculation used per index. The collections start empty rather than null, and
 * their getters return the live objects, so callers may add to them directly; the setters replace
 * them by reference.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 列字段的小计列与合计列：显示位置、名称、小计的列维度与小计的指标算法
 */
public class ColumnSummaryInfo {

    private String showLocation;

    private boolean showSubTotalCol;

    private LocaleString subTotalColName;

    private boolean showTotalCol;

    private LocaleString totalColName;

    private List<String> subTotalLatitudes = new ArrayList<>();

    private Map<String, String> subTotalIndexCalcFunctionMap = new HashMap<>();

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

    public List<String> getSubTotalLatitudes() {
        return subTotalLatitudes;
    }

    public void setSubTotalLatitudes(List<String> subTotalLatitudes) {
        this.subTotalLatitudes = subTotalLatitudes;
    }

    public Map<String, String> getSubTotalIndexCalcFunctionMap() {
        return subTotalIndexCalcFunctionMap;
    }

    public void setSubTotalIndexCalcFunctionMap(Map<String, String> subTotalIndexCalcFunctionMap) {
        this.subTotalIndexCalcFunctionMap = subTotalIndexCalcFunctionMap;
    }
}
