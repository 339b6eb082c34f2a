/*
 * Summarizes one filter value that is already set. The field alias, the multilingual filter name
 * and the value text are fixed by the constructor and have no setters. Only the time text can be
 * filled in later, and it stays null until setTimeStr is called.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 已设置的过滤值摘要：过滤项、名称与值的文本
 */
public class FilterValueBo {

    private String fieldAlias;

    private LocaleString filterAlias;

    private String text;

    private String timeStr;

    public FilterValueBo(String fieldAlias, LocaleString filterAlias, String text) {
        this.fieldAlias = fieldAlias;
        this.filterAlias = filterAlias;
        this.text = text;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public LocaleString getFilterAlias() {
        return filterAlias;
    }

    public String getText() {
        return text;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
