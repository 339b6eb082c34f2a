package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 工作台字段（宿主平台的工作台模型，替身）
 */
public class WorkBenchFieldInfo {

    private String key;

    private LocaleString name;

    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WorkBenchFieldInfo() {
    }

    public WorkBenchFieldInfo(String key, LocaleString name, String type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }
}
