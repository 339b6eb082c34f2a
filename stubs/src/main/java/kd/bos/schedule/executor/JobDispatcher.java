/*
 * Stand-in for the host platform's scheduler: a dispatched task runs at once, in this process and
 * on the caller's thread, under a new task id; its params go through JSON as a stored job's do. A
 * task that fails is recorded (taskFailed), as the scheduler keeps a job's failure to itself.
 */
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.host.Host;

public class JobDispatcher {

    /** Runs the task of this class with the params and returns its task id. */
    public static String dispatch(String taskClassName, Map<String, Object> params) {
        String taskId = UUID.randomUUID().toString();
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(taskClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        task.taskId = taskId;
        Host.record("task", "taskId", taskId, "class", taskClassName);
        try {
            task.execute(RequestContext.get(), JSON.parseObject(JSON.toJSONString(params)));
        } catch (RuntimeException e) {
            Host.record("taskFailed", "taskId", taskId, "message", e.getMessage());
        }
        return taskId;
    }
}
