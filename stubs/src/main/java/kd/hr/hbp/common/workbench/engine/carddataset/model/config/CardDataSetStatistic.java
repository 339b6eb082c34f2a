/*
 * Stand-in for the HR base platform's workbench model: a statistic of a card data set.
 */
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

public class CardDataSetStatistic {

    private String statisticKey;

    public String getStatisticKey() {
        return statisticKey;
    }

    public void setStatisticKey(String statisticKey) {
        this.statisticKey = statisticKey;
    }
}
