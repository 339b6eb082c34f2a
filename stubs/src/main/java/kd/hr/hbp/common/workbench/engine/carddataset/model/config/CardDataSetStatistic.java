package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

/**
 * 卡片数据集统计项（宿主平台的工作台模型，替身）
 */
public class CardDataSetStatistic {

    private String statisticKey;

    public String getStatisticKey() {
        return statisticKey;
    }

    public void setStatisticKey(String statisticKey) {
        this.statisticKey = statisticKey;
    }
}
