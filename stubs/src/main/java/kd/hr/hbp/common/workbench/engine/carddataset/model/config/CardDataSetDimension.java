/*
 * Stand-in for the HR base platform's workbench model: a dimension of a card data set, whether it
 * drills and its drill items.
 */
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.ArrayList;
import java.util.List;

public class CardDataSetDimension {

    private String groupKey;

    private boolean groupIsDrilling;

    private List<CardDataSetDrillDic> groupDrillDicList = new ArrayList<>();

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public boolean isGroupIsDrilling() {
        return groupIsDrilling;
    }

    public void setGroupIsDrilling(boolean groupIsDrilling) {
        this.groupIsDrilling = groupIsDrilling;
    }

    public List<CardDataSetDrillDic> getGroupDrillDicList() {
        return groupDrillDicList;
    }

    public void setGroupDrillDicList(List<CardDataSetDrillDic> groupDrillDicList) {
        this.groupDrillDicList = groupDrillDicList;
    }
}
