/*
 * Extends the analysis object field with dimension settings: a data string, a time zone, a
 * quantity, drag and transpose flags, date-splitting details and group-field linkage. Date
 * splitting is described by two flags, the path of the original field, an index and a
 * SplitDateTypeEnum. The groupField flag is set from a Boolean wrapper and normalized so that null
 * becomes false.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;

/**
 * 分析对象维度字段
 */
public class DimensionFieldInfo extends AnObjFieldInfo {

    private String data;

    private TimeZoneInfo timeZoneInfo;

    /**
     * The primitive ints in this class read 0 until set, and the booleans read false.
     */
    private int dimQuantity;

    private boolean canDrag;

    private boolean canTrans;

    private boolean splitDate;

    private boolean splitDateSub;

    private String splitDateOriFieldPath;

    private int splitDateIndex;

    private SplitDateTypeEnum splitDateType;

    private String groupFieldId;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public int getDimQuantity() {
        return dimQuantity;
    }

    public void setDimQuantity(int dimQuantity) {
        this.dimQuantity = dimQuantity;
    }

    public boolean getCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public boolean getCanTrans() {
        return canTrans;
    }

    public void setCanTrans(boolean canTrans) {
        this.canTrans = canTrans;
    }

    public boolean getSplitDate() {
        return splitDate;
    }

    public void setSplitDate(boolean splitDate) {
        this.splitDate = splitDate;
    }

    public boolean getSplitDateSub() {
        return splitDateSub;
    }

    public void setSplitDateSub(boolean splitDateSub) {
        this.splitDateSub = splitDateSub;
    }

    public String getSplitDateOriFieldPath() {
        return splitDateOriFieldPath;
    }

    public void setSplitDateOriFieldPath(String splitDateOriFieldPath) {
        this.splitDateOriFieldPath = splitDateOriFieldPath;
    }

    public int getSplitDateIndex() {
        return splitDateIndex;
    }

    public void setSplitDateIndex(int splitDateIndex) {
        this.splitDateIndex = splitDateIndex;
    }

    public SplitDateTypeEnum getSplitDateType() {
        return splitDateType;
    }

    public void setSplitDateType(SplitDateTypeEnum splitDateType) {
        this.splitDateType = splitDateType;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    /**
     * Declared below the accessors but an ordinary instance field, which reads false until
     * setGroupField is called.
     */
    private boolean groupField;

    /**
     * Returns the normalized primitive, so it never yields null.
     */
    public boolean isGroupField() {
        return groupField;
    }

    /**
     * Takes a Boolean so that null can be passed. Boolean.TRUE.equals maps null and FALSE to false
     * and only TRUE to true, so the call never fails on unboxing.
     */
    public void setGroupField(Boolean groupField) {
        this.groupField = Boolean.TRUE.equals(groupField);
    }
}
