/*
 * Stand-in for the host platform's key of an app's parameters: the app and the org.
 */
package kd.bos.entity.param;

public class AppParam {

    private final String appId;

    private final long orgId;

    public AppParam(String appId, long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public long getOrgId() {
        return orgId;
    }
}
