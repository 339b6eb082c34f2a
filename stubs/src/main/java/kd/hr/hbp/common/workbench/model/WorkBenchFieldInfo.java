/*
 * Stand-in for the HR base platform's workbench model: a field of a workbench report.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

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
