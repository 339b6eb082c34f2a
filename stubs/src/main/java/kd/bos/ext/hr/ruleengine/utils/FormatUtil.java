/*
 * Stand-in for the HR rule engine's id format: keys joined by "!".
 */
package kd.bos.ext.hr.ruleengine.utils;

public class FormatUtil {

    public static String getActionId(String... keys) {
        return String.join("!", keys);
    }
}
