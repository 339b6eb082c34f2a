/*
 * Stand-in for the host platform's distributed transactions: a new one over the in-memory store.
 */
package kd.bos.kdtx.sdk.session;

import kd.bos.db.DBRoute;

public class DTX {

    public static DTXHandle requiresNew(String sceneCode, DBRoute route) {
        return new DTXHandle(sceneCode, route);
    }
}
