/*
 * Stand-in for the host platform's export progress: what an export task reports while it runs.
 */
package kd.bos.mvc.export;

public interface ExportProgress {

    void feedbackProgress(int total, int percent);

    void feedbackLogId(Object logId);

    void feedbackFileUrl(String url);

    void complete();
}
