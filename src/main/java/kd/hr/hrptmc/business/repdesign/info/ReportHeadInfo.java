/*
 * Holds the header tree hf with a header-wide style hs, and builds one flat map from the per-node
 * style maps by walking every node of the tree depth-first.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * 表头：表头单元与表头样式
 */
public class ReportHeadInfo {

    private List<ReportHeadRowInfo> hf;

    private ReportStyleInfo hs;

    public List<ReportHeadRowInfo> getHf() {
        return hf;
    }

    public void setHf(List<ReportHeadRowInfo> hf) {
        this.hf = hf;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }

    public ReportHeadInfo() {
    }

    public ReportHeadInfo(List<ReportHeadRowInfo> hf, ReportStyleInfo hs) {
        this.hf = hf;
        this.hs = hs;
    }

    /**
     * 各表头单元的样式，按单元别名
     */
    public Map<String, ReportStyleInfo> _getStyleMap() {
        // A new map on each call, so edits to it do not reach the tree; a null or empty hf gives
        // an empty map.
        Map<String, ReportStyleInfo> styleMap = new HashMap<>(16);
        collectStyle(hf, styleMap);
        return styleMap;
    }

    private static void collectStyle(List<ReportHeadRowInfo> heads, Map<String, ReportStyleInfo> styleMap) {
        if (heads == null) {
            return;
        }
        for (ReportHeadRowInfo head : heads) {
            if (head.getRs() != null) {
                // A parent's entries go in before its children's, so when keys repeat the deeper
                // or later node wins; e.g. root {a:S1} with child {a:S2} gives a to S2.
                styleMap.putAll(head.getRs());
            }
            collectStyle(head.getChildren(), styleMap);
        }
    }
}
