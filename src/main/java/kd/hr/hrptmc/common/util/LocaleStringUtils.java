/*
 * Converts a stored multilingual value into a LocaleString.
 */
package kd.hr.hrptmc.common.util;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 多语言文本工具
 */
public final class LocaleStringUtils {

    private LocaleStringUtils() {
    }

    /**
     * 把模型中的多语言字段值转为LocaleString，普通文本作为当前语言的文本
     */
    public static LocaleString getLocaleString(Object value) {
        // Null, or a value that is already a LocaleString, is returned as the same reference.
        // Anything else goes through toString, so Integer 5 becomes a LocaleString built from "5".
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }
}
