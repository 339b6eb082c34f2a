/*
 * Holds a show flag as a String rather than a boolean, and localized mark content; both start null
 * and have plain accessors with no checks.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表标记：是否在报表上显示（"1"/"0"）与标记内容
 */
public class ReportMarkInfo {

    private String isShow;

    private LocaleString content;

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
