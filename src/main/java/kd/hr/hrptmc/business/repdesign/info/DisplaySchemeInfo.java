/*
 * Holds field-alias sets for a display scheme in a mutable bean: the chosen row, column and index
 * fields, and the fields shown by default. Each set starts as an empty LinkedHashSet, which keeps
 * insertion order and ignores a repeated alias, so callers can add to the returned set directly. A
 * setter replaces a set with whatever is passed, and order and uniqueness then depend on that set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 显示方案的可选字段：已选的行维度、列维度、指标字段（字段别名），及默认展示的字段
 */
public class DisplaySchemeInfo {

    private Set<String> selectedRowField = new LinkedHashSet<>();

    private Set<String> selectedColField = new LinkedHashSet<>();

    private Set<String> selectedIdxField = new LinkedHashSet<>();

    private Set<String> defaultShowField = new LinkedHashSet<>();

    public Set<String> getSelectedRowField() {
        return selectedRowField;
    }

    public void setSelectedRowField(Set<String> selectedRowField) {
        this.selectedRowField = selectedRowField;
    }

    public Set<String> getSelectedColField() {
        return selectedColField;
    }

    public void setSelectedColField(Set<String> selectedColField) {
        this.selectedColField = selectedColField;
    }

    public Set<String> getSelectedIdxField() {
        return selectedIdxField;
    }

    public void setSelectedIdxField(Set<String> selectedIdxField) {
        this.selectedIdxField = selectedIdxField;
    }

    public Set<String> getDefaultShowField() {
        return defaultShowField;
    }

    public void setDefaultShowField(Set<String> defaultShowField) {
        this.defaultShowField = defaultShowField;
    }
}
