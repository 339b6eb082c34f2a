/*
 * Stand-in for the host platform's id generator: ids come from the in-memory store's sequence.
 */
package kd.bos.id;

import kd.bos.host.Store;

public class ID {

    public static long genLongId() {
        return Store.newId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
