package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

/**
 * 卡片维度的下钻项（宿主平台的工作台模型，替身）
 */
public class CardDataSetDrillDic {

    private String drillKey;

    public String getDrillKey() {
        return drillKey;
    }

    public void setDrillKey(String drillKey) {
        this.drillKey = drillKey;
    }
}
