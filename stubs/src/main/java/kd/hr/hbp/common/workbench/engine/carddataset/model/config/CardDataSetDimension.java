package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片数据集维度（宿主平台的工作台模型，替身）
 */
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
