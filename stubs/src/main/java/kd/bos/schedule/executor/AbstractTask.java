/*
 * Stand-in for the host platform's scheduled task: the scheduler (JobDispatcher) gives it its id
 * and runs execute with the job's params.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {

    protected String taskId;

    public abstract void execute(RequestContext ctx, Map<String, Object> params);
}
