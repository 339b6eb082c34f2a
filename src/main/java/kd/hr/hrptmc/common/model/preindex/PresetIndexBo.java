/*
 * Plain bean for a preset index: Long id, number, name and the alias it carries on a report.
 */
package kd.hr.hrptmc.common.model.preindex;

/**
 * 预置指标：id、编码、名称与在报表上的别名
 */
public class PresetIndexBo {

    private Long id;

    private String number;

    private String name;

    /**
     * The accessors keep the same spelling, getAliaName and setAliaName.
     */
    private String aliaName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliaName() {
        return aliaName;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }
}
