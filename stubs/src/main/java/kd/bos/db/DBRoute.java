/*
 * Stand-in for the host platform's database route: the name of the database a transaction runs on
 * (the in-memory store here has one).
 */
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
