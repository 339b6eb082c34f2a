/*
 * Stand-in for the host platform's multilingual text: a map from language code to text. The
 * current language comes from RequestContext.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** A text of each language code of the map. */
    public static LocaleString fromMap(Map<String, String> values) {
        LocaleString text = new LocaleString();
        text.putAll(values);
        return text;
    }

    /** The text in the current language, else the first text that is set. */
    @Override
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value != null ? value : values().stream().findFirst().orElse(null);
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    @Override
    public String getLocaleValue_zh_TW() {
        return get("zh_TW");
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }

    public String getLocaleValue_en() {
        return get("en");
    }

    public void setLocaleValue_en(String value) {
        put("en", value);
    }

    @Override
    public Object getItem(String lang) {
        return get(lang);
    }

    @Override
    public void setItem(String lang, Object value) {
        put(lang, value == null ? null : value.toString());
    }
}
