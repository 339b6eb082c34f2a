/*
 * Pairs a field key with a localized display name for one reference line; both start null and are
 * only stored and returned, with no checks.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 参考线
 */
public class ReferenceLineInfo {

    private String field;

    private LocaleString name;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
