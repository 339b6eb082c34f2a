/*
 * Base callback payload. Each subclass passes a fixed method name, and time is stamped with the
 * current date when the object is constructed.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.Date;

/**
 * 报表设计页面控件的回调数据：控件按 method 处理，time 使每次回调都不同
 */
public class OptCallBackInfo {

    private final String method;

    private final Date time = new Date();

    public OptCallBackInfo(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public Date getTime() {
        return time;
    }
}
