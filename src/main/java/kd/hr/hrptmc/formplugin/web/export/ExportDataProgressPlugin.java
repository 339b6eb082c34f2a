/*
 * After binding, the export progress page dispatches a background job and reads back whatever
 * progress that job has put into the app cache under its task id.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.executor.JobDispatcher;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 导出进度界面 hrptmc_exportdataprogress：把界面参数连同请求上下文与父页面ID交给 taskClassName 指定的任务，
 * 显示任务回报的进度与文件地址，任务结束时关闭；没有文件时提示导出日志记下的错误
 */
public class ExportDataProgressPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The parameters are copied into a new map, so the two extra entries below do not touch
        // the show parameter's own map.
        Map<String, Object> params = new HashMap<>(this.getView().getFormShowParameter().getCustomParams());
        params.put("requestcontext", RequestContext.get());
        params.put("parentpageid", this.getView().getParentView().getPageId());
        // taskClassName must name the job to run. The dispatcher returns the task id that
        // getProgress uses as part of its cache key.
        String taskId = JobDispatcher.dispatch((String) params.get("taskClassName"), params);
        // Progress is read once, right after dispatch. If nothing has been reported yet, the map
        // is empty, both fields are set to null and neither branch below acts.
        Map<String, Object> progress = HRExportProgressImpl.getProgress(taskId);
        this.getModel().setValue("progress", progress.get("percent"));
        this.getModel().setValue("fileurl", progress.get("url"));
        // Without a file URL, the export log's text is shown when a log id was reported. With a
        // URL, the page closes only once the job has flagged completion.
        if (progress.get("url") == null) {
            if (progress.get("logId") != null) {
                this.getView().showErrorNotification(new HRBaseServiceHelper("bos_exportlog").loadSingle(progress.get("logId")).getString("logs"));
            }
        } else if (Boolean.TRUE.equals(progress.get("complete"))) {
            this.getView().close();
        }
    }
}
