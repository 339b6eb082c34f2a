/*
 * Stand-in for the host platform's id helpers: an id is set when it is neither null, empty nor 0.
 */
package kd.bos.ext.hr.ruleengine.utils;

public class IDStringUtils {

    public static boolean idNotEmpty(Object id) {
        return id != null && !id.toString().isEmpty() && !"0".equals(id.toString());
    }
}
