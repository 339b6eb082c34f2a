/*
 * Holds merged-header or transpose settings in a mutable bean: an enable flag that defaults to
 * false, and two RowFieldInfo lists that start empty so callers can append in place. A setter
 * replaces either list with whatever is passed.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 表头合并或行列转置的设置：合并（转置）后的行字段与其引用的原行字段
 */
public class MergeInfo {

    private boolean enable;

    private List<RowFieldInfo> headers = new ArrayList<>();

    private List<RowFieldInfo> refFields = new ArrayList<>();

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<RowFieldInfo> getHeaders() {
        return headers;
    }

    public void setHeaders(List<RowFieldInfo> headers) {
        this.headers = headers;
    }

    public List<RowFieldInfo> getRefFields() {
        return refFields;
    }

    public void setRefFields(List<RowFieldInfo> refFields) {
        this.refFields = refFields;
    }
}
