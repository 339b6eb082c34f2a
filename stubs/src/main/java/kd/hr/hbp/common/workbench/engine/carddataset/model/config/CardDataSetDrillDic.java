/*
 * Stand-in for the HR base platform's workbench model: a drill item of a card data set's dimension.
 */
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

public class CardDataSetDrillDic {

    private String drillKey;

    public String getDrillKey() {
        return drillKey;
    }

    public void setDrillKey(String drillKey) {
        this.drillKey = drillKey;
    }
}
