/*
 * Holds column-freeze settings as a mutable bean: a flag and a count, which the setters change
 * independently of each other.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 冻结列设置
 */
public class FreezeInfo {

    private boolean isFreeze;

    private int freezeNum;

    public boolean getIsFreeze() {
        return isFreeze;
    }

    public void setIsFreeze(boolean isFreeze) {
        this.isFreeze = isFreeze;
    }

    public int getFreezeNum() {
        return freezeNum;
    }

    public void setFreezeNum(int freezeNum) {
        this.freezeNum = freezeNum;
    }

    public FreezeInfo() {
    }

    /**
     * 冻结前几列，0 表示不冻结
     */
    public FreezeInfo(int freezeNum) {
        // Derives the flag from the count: 3 gives true, while 0 or any negative gives false. The
        // count is stored unchanged, even when it is negative.
        this.isFreeze = freezeNum > 0;
        this.freezeNum = freezeNum;
    }
}
