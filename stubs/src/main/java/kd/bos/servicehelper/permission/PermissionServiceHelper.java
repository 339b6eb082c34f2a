/*
 * Stand-in for the host platform's permission service: a user is a super user when the store's
 * bos_user row says so ("superuser" true); a user without that is not.
 */
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.load("bos_user", userId);
        return user != null && user.getBoolean("superuser");
    }
}
