package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * 分组日期：历史生效与失效日期字段
 */
public class GroupDateBo {

    private String bf;

    private String ef;

    public String getBf() {
        return bf;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    public String getEf() {
        return ef;
    }

    public void setEf(String ef) {
        this.ef = ef;
    }
}
