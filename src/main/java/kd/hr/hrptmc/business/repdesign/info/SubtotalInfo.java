/*
 * Subtotal settings for a report: a boolean switch, the FieldInfo list to subtotal and a localized
 * label, with no logic of their own.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 小计设置：是否小计、小计字段与小计名称
 */
public class SubtotalInfo {

    private boolean subtotal;

    /**
     * Starts empty, so a fresh instance has no subtotal fields rather than null.
     */
    private List<FieldInfo> fields = new ArrayList<>();

    private LocaleString name;

    public boolean getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(boolean subtotal) {
        this.subtotal = subtotal;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
