/*
 * Stand-in for the HR platform's thread pool: runs background tasks on a daemon thread.
 */
package kd.bos.ext.hr.thread;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class HRThreadExecutorService {

    public static void execute(Runnable task, Object taskType, RequestContext requestContext, OperationContext operationContext) {
        Thread thread = new Thread(task, String.valueOf(taskType));
        thread.setDaemon(true);
        thread.start();
    }
}
