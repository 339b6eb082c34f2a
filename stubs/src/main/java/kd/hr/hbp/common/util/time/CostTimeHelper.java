/*
 * Stand-in for the HR base platform's timing helper: records the milliseconds spent between a
 * start and each logged step.
 */
package kd.hr.hbp.common.util.time;

import java.util.LinkedHashMap;
import java.util.Map;

public class CostTimeHelper {

    private final Map<String, Long> costTimeMap = new LinkedHashMap<>();

    private long start = System.currentTimeMillis();

    private long total;

    public static CostTimeHelper create(Class<?> type) {
        return new CostTimeHelper();
    }

    public void nestedStart() {
        start = System.currentTimeMillis();
    }

    public void nestedStart(boolean reset) {
        nestedStart();
    }

    public void logCost(String key, String message) {
        long cost = System.currentTimeMillis() - start;
        costTimeMap.put(key, cost);
        total += cost;
    }

    public void logCostKey(String key, boolean restart, String message) {
        logCost(key, message);
        if (restart) {
            nestedStart();
        }
    }

    public Map<String, Long> getCostTimeMap() {
        return costTimeMap;
    }

    public long getTotalCostTime() {
        return total;
    }
}
