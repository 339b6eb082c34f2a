/*
 * Stand-in for the host platform's resource manager: every text is its default (no translations),
 * with the arguments given put in its %s places.
 */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    /** The default text in every language. */
    public static LocaleString getLocaleString(String text, String key, String project) {
        LocaleString localeString = new LocaleString();
        localeString.setLocaleValue_zh_CN(text);
        localeString.setLocaleValue_zh_TW(text);
        localeString.setLocaleValue_en(text);
        return localeString;
    }
}
