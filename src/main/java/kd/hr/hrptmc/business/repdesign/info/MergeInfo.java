package kd.hr.hrptmc.business.repdesign.info;

/**
 * 表头合并或行列转置的设置
 */
public class MergeInfo {

    private boolean enable;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
