/*
 * Extends the shared query-field model with analysis-object details: the field's id and number,
 * owning entity name, raw data string, time-zone information, a dimension count and flags for
 * virtual-entity and base-data id fields. The base-data number itself comes from the inherited
 * getBaseDataNum, which the two underscore methods read.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 分析对象查询字段
 */
public class QueryFieldBo extends QueryFieldCommonBo {

    private String id;

    private String fieldNumber;

    private String entityName;

    private String data;

    private TimeZoneInfo timeZoneInfo;

    /**
     * Primitive int, so it reads 0 until set.
     */
    private int dimCount;

    private boolean virtualEntityField;

    private boolean baseDataId;

    private String hrFilterParam;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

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

    public int getDimCount() {
        return dimCount;
    }

    public void setDimCount(int dimCount) {
        this.dimCount = dimCount;
    }

    public boolean isVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }

    /**
     * 是否是基础资料的 id 字段（如 org.id）
     */
    public boolean isBaseDataId() {
        return baseDataId;
    }

    public void setBaseDataId(boolean baseDataId) {
        this.baseDataId = baseDataId;
    }

    public boolean _isBaseData() {
        // True only for a non-empty number: null or "" give false, while "abc" gives true.
        return HRStringUtils.isNotEmpty(getBaseDataNum());
    }

    public String _getBaseDataNumber() {
        // Returns the inherited base-data number unchanged, null included.
        return getBaseDataNum();
    }

    /**
     * 字段所属实体的名称
     */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * 查询实体字段的选择参数：实体、名称字段与编码字段，以"."分隔
     */
    public String getHRFilterParam() {
        // Example of the documented form: "e.n.c" splits on "." into entity e, name field n and
        // code field c; the value itself is stored and returned as given.
        return hrFilterParam;
    }

    public void setHRFilterParam(String hrFilterParam) {
        this.hrFilterParam = hrFilterParam;
    }
}
