/*
 * Stand-in for the host platform's object utilities; hands on to commons-lang3.
 */
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object object) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(object);
    }
}
