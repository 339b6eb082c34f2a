/*
 * Holds only the map from index to total function; it starts empty, its getter returns the live
 * map, and the setter replaces it by reference.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 合计行配置：指标唯一标识 → 合计算法（sum、avg、max、min、count；auto 或空为按原算法对全部数据计算）
 */
public class RowSummaryInfo {

    private Map<String, String> indexFunctionMap = new HashMap<>();

    public Map<String, String> getIndexFunctionMap() {
        return indexFunctionMap;
    }

    public void setIndexFunctionMap(Map<String, String> indexFunctionMap) {
        this.indexFunctionMap = indexFunctionMap;
    }
}
