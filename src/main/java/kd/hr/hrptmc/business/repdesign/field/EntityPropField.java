/*
 * Base class for fields read from an analysis-object property, holding the property's full path
 * and name plus an optional time zone. LatitudeField and EntityPrimitiveIndexField extend it.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 分析对象实体属性字段：按属性全路径从分析对象的数据中取值
 */
public class EntityPropField extends ReportField {

    private String propFullPath;

    private String propName;

    /**
     * May stay null, because nothing here gives it a default.
     */
    private TimeZoneInfo timeZoneInfo;

    public String getPropFullPath() {
        return propFullPath;
    }

    public void setPropFullPath(String propFullPath) {
        this.propFullPath = propFullPath;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    /**
     * 日期时间字段的时区，按时区转换时取该时区的钟点
     */
    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }
}
