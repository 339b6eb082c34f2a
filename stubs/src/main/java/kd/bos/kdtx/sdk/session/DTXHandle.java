/*
 * Stand-in for the host platform's distributed-transaction handle: a transaction over the store
 * (TXHandle) on which services are registered. The services (ECS services of other apps) are not
 * part of this program: the host records what each was given when the transaction commits. A
 * transaction marked for rollback puts the store back as it began and registers nothing.
 */
package kd.bos.kdtx.sdk.session;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TXHandle;
import kd.bos.host.Host;
import kd.bos.kdtx.common.CommonParam;

public class DTXHandle extends TXHandle {

    private final String sceneCode;

    private final DBRoute route;

    private final List<Object[]> registered = new ArrayList<>();

    DTXHandle(String sceneCode, DBRoute route) {
        this.sceneCode = sceneCode;
        this.route = route;
    }

    public void register(String cloudId, String appId, String serviceName, CommonParam param) {
        registered.add(new Object[] {cloudId, appId, serviceName, param});
    }

    @Override
    protected void commit() {
        for (Object[] service : registered) {
            Host.record("ecs", "scene", sceneCode, "route", route.getRouteKey(), "cloud", service[0], "app", service[1],
                    "service", service[2], "param", service[3]);
        }
    }
}
