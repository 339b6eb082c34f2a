/*
 * Holds drill-down settings in a mutable bean: two string-to-string maps for replacements and
 * filter values, plus an organization drilling flag and field. Both maps start as empty HashMaps
 * that callers fill in place, and their iteration order is unspecified. A setter replaces the map
 * itself.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.HashMap;
import java.util.Map;

/**
 * 钻取信息：替换字段、过滤值与组织钻取
 */
public class DrillingInfo {

    private Map<String, String> replaceMap = new HashMap<>();

    private Map<String, String> filterMap = new HashMap<>();

    private String orgDrillingField;

    private boolean orgDrilling;

    public Map<String, String> getReplaceMap() {
        return replaceMap;
    }

    public void setReplaceMap(Map<String, String> replaceMap) {
        this.replaceMap = replaceMap;
    }

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }

    public String getOrgDrillingField() {
        return orgDrillingField;
    }

    public void setOrgDrillingField(String orgDrillingField) {
        this.orgDrillingField = orgDrillingField;
    }

    public boolean getOrgDrilling() {
        return orgDrilling;
    }

    public void setOrgDrilling(boolean orgDrilling) {
        this.orgDrilling = orgDrilling;
    }
}
