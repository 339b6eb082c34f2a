/*
 * Stand-in for the HR base platform's workbench model: the data of a report sheet as the workbench
 * gets it: head keys and rows.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.ArrayList;
import java.util.List;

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
