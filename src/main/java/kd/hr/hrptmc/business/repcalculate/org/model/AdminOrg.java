/*
 * Plain mutable holder for one administrative organization: business id, name, parent organization
 * id, long number and enabled flag, set and read only through its accessors with no checks or
 * derived values.
 */
package kd.hr.hrptmc.business.repcalculate.org.model;

/**
 * 行政组织：业务 id、名称、上级组织、长编码与启用状态
 */
public class AdminOrg {

    private Long boid;

    private String name;

    /**
     * Id of the parent organization as a bare Long, not a nested object; stays null until set.
     */
    private Long parentOrg;

    private String longNumber;

    /**
     * Primitive, so it reads false until set; its getter is named getEnable.
     */
    private boolean enable;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentOrg() {
        return parentOrg;
    }

    public void setParentOrg(Long parentOrg) {
        this.parentOrg = parentOrg;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
