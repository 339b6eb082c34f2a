package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * 自定义排序
 */
public class CustomSortInfo {

    private List<String> values;

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
