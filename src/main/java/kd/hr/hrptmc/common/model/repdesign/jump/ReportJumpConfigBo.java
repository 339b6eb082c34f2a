package kd.hr.hrptmc.common.model.repdesign.jump;

/**
 * 报表跳转配置
 */
public class ReportJumpConfigBo {

    private String fieldAlias;

    private String jumpType;

    private String target;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
