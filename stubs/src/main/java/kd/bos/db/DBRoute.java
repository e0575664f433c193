/*
 * Stand-in for the Cosmic platform class kd.bos.db.DBRoute, written from this project's callers; not
 * Kingdee's code. Names a database; here every route leads to the one embedded H2 database (see DB).
 */
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
