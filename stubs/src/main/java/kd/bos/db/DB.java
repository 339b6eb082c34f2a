/*
 * Stand-in for the host platform's database helper: global ids come from the in-memory store's
 * sequence.
 */
package kd.bos.db;

import kd.bos.id.ID;

public class DB {

    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }
}
