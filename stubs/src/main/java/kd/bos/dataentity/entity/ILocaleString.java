/*
 * Stand-in for the host platform's multilingual text interface.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    String getLocaleValue_zh_CN();

    void setLocaleValue_zh_CN(String value);

    String getLocaleValue_zh_TW();

    void setLocaleValue_zh_TW(String value);

    /** The text of a language, by its number. */
    Object getItem(String lang);

    void setItem(String lang, Object value);
}
