/*
 * Stand-in for the host platform's database service: global ids come from the store's sequence.
 */
package kd.bos.servicehelper;

import kd.bos.host.Store;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Store.newId();
    }
}
