package kd.hr.hrptmc.business.repdesign.field;

/**
 * 分析对象实体属性字段：按属性全路径从分析对象的数据中取值
 */
public class EntityPropField extends ReportField {

    private String propFullPath;

    private String propName;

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
}
