/*
 * Holds five text fields describing one date-bounded query group. The no-argument constructor
 * leaves all five null so that setters can fill them. The other constructor sets all five at once.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * 分组日期（时段查询组）：实体与其生效、失效日期字段（别名与查询字段id）
 */
public class GroupDateBo {

    private String en;

    private String bf;

    private String bi;

    private String ef;

    private String ei;

    public GroupDateBo() {
    }

    /**
     * Arguments follow the field order en, bf, bi, ef, ei. Passing the effective and expiry pairs
     * in swapped positions would store each in the other's fields without any error.
     */
    public GroupDateBo(String en, String bf, String bi, String ef, String ei) {
        this.en = en;
        this.bf = bf;
        this.bi = bi;
        this.ef = ef;
        this.ei = ei;
    }

    /**
     * 实体编码
     */
    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getBf() {
        return bf;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    /**
     * 生效日期字段的查询字段id
     */
    public String getBi() {
        return bi;
    }

    public void setBi(String bi) {
        this.bi = bi;
    }

    public String getEf() {
        return ef;
    }

    public void setEf(String ef) {
        this.ef = ef;
    }

    /**
     * 失效日期字段的查询字段id
     */
    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }
}
