/*
 * Carries the inputs of one permission query as an immutable holder: every field is final and set
 * once by the constructor, and the class exposes getters only.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.Date;

/**
 * 行政组织数据权限的查询信息：应用、表单、用户、日期、权限项与业务模型上的行政组织字段
 */
public class AuthorityInfo {

    private final String appId;

    private final String formId;

    /**
     * A primitive long, so it cannot be null, unlike the other inputs.
     */
    private final long userId;

    private final Date date;

    private final String permItemId;

    private final String fieldParam;

    public AuthorityInfo(String appId, String formId, long userId, Date date, String permItemId, String fieldParam) {
        this.appId = appId;
        this.formId = formId;
        this.userId = userId;
        // Keeps the caller's Date object, not a copy, so later changes the caller makes to that
        // Date show through getDate.
        this.date = date;
        this.permItemId = permItemId;
        this.fieldParam = fieldParam;
    }

    public String getAppId() {
        return appId;
    }

    public String getFormId() {
        return formId;
    }

    public long getUserId() {
        return userId;
    }

    public Date getDate() {
        return date;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public String getFieldParam() {
        return fieldParam;
    }
}
