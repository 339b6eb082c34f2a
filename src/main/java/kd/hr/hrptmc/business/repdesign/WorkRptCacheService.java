/*
 * Keeps the results of several work reports of one page in a process-wide map as JSON, under the
 * key pageId_workRptId. Saving writes an entry, getting reads and deserializes it, and clearing
 * removes the listed work reports for a page.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * 多工作表的计算结果缓存：按页面与工作表保存各工作表的查询结果（后台线程写入，切换工作表时读取）
 */
public final class WorkRptCacheService {

    /**
     * 页面id + 工作表id → 结果（JSON）
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private WorkRptCacheService() {
    }

    /**
     * 工作表（其报表类型为type）的缓存结果，没有时为null
     */
    public static ReportInfo getMulWork4DbCache(String workRptId, String type, String pageId) {
        // A pageId of "p1" and a workRptId of "9" give the key "p1_9". Each read deserializes
        // anew, so changing the returned object leaves the cached text untouched.
        String cached = CACHE.get(pageId + "_" + workRptId);
        return cached == null ? null : SerializationUtils.fromJsonString(cached, ReportInfo.class);
    }

    public static void saveMulWorkDbCache(String workRptId, ReportInfo reportInfo, String pageId) {
        CACHE.put(pageId + "_" + workRptId, SerializationUtils.toJsonString(reportInfo));
    }

    public static void clearMulWorkDbCache(List<String> workRptIds, String pageId) {
        workRptIds.forEach(workRptId -> CACHE.remove(pageId + "_" + workRptId));
    }
}
