/*
 * Stand-in for the HR base platform's workbench model: a filter parameter of a card data set.
 */
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

public class CardDataSetFilterParam {

    private String paramKey;

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }
}
