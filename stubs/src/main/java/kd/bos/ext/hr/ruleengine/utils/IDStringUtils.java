/*
 * Stand-in for the HR rule engine's id utilities: an id is empty when null, zero or blank.
 */
package kd.bos.ext.hr.ruleengine.utils;

public class IDStringUtils {

    public static boolean idNotEmpty(Object id) {
        return id != null && !"".equals(id.toString().trim()) && !"0".equals(id.toString().trim());
    }
}
