/*
 * A progress sink for export jobs that keeps every reported value in one map per task, stored in
 * the hrptmc app cache under "exportprogress_" plus the task id. Each feedback call reads that
 * map, sets one key and writes the whole map back. The static getProgress lets the progress page
 * read the same entry.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mvc.export.ExportProgress;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * 导出任务的进度：总数、完成百分比、文件地址、导出日志ID与结束，按任务ID存入报表应用缓存，由导出进度界面读取
 */
public class HRExportProgressImpl implements ExportProgress {

    private static final String APP_ID = "hrptmc";

    private final String taskId;

    public HRExportProgressImpl(String taskId) {
        this.taskId = taskId;
    }

    /**
     * 任务已回报的进度：total、percent、url、logId、complete
     */
    public static Map<String, Object> getProgress(String taskId) {
        // Returns a new empty map when nothing has been stored yet, so feedback can put into it
        // without a null check.
        Map<String, Object> progress = HRAppCache.get(APP_ID).get("exportprogress_" + taskId, Map.class);
        return progress == null ? new HashMap<>() : progress;
    }

    private void feedback(String key, Object value) {
        Map<String, Object> progress = getProgress(taskId);
        progress.put(key, value);
        HRAppCache.get(APP_ID).put("exportprogress_" + taskId, progress);
    }

    @Override
    public void feedbackProgress(int total, int percent) {
        // Total and percent are stored by two separate read and write rounds of the cached map.
        feedback("total", total);
        feedback("percent", percent);
    }

    @Override
    public void feedbackLogId(Object logId) {
        feedback("logId", logId);
    }

    @Override
    public void feedbackFileUrl(String url) {
        feedback("url", url);
    }

    @Override
    public void complete() {
        feedback("complete", true);
    }
}
