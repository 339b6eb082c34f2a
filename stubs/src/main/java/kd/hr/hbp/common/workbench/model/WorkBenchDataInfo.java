package kd.hr.hbp.common.workbench.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台报表数据：表头字段与行（宿主平台的工作台模型，替身）
 */
public class WorkBenchDataInfo {

    private List<String> headKeys;

    private List<List<Object[]>> data = new ArrayList<>();

    public List<String> getHeadKeys() {
        return headKeys;
    }

    public void setHeadKeys(List<String> headKeys) {
        this.headKeys = headKeys;
    }

    public List<List<Object[]>> getData() {
        return data;
    }

    public void setData(List<List<Object[]>> data) {
        this.data = data;
    }
}
