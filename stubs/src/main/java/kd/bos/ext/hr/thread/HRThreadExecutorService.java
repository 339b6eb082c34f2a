/*
 * Stand-in for the HR platform's thread pool: runs background tasks on daemon threads; the host
 * waits for the tasks a step started before it prints what the step did.
 */
package kd.bos.ext.hr.thread;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class HRThreadExecutorService {

    private static final List<Thread> STARTED = new ArrayList<>();

    public static void execute(Runnable task, Object taskType, RequestContext requestContext, OperationContext operationContext) {
        Thread thread = new Thread(task, String.valueOf(taskType));
        thread.setDaemon(true);
        synchronized (STARTED) {
            STARTED.add(thread);
        }
        thread.start();
    }

    /** Waits until the tasks started so far have ended. */
    public static void awaitTasks() {
        List<Thread> started;
        synchronized (STARTED) {
            started = new ArrayList<>(STARTED);
            STARTED.clear();
        }
        for (Thread thread : started) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
