/*
 * Stand-in for the host platform's request context: the current user, org and language of the run.
 * It goes through JSON as a task's param (user and org).
 */
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.lang.Lang;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;

    private long orgId;

    private final Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    /** Makes the context current (a background task restores the one it was started with). */
    public static void set(RequestContext context) {
        current = context;
    }

    /** The name of the current user's bos_user row. */
    public String getUserName() {
        DynamicObject user = Store.load("bos_user", currUserId);
        return user == null ? String.valueOf(currUserId) : user.getString("name");
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }
}
