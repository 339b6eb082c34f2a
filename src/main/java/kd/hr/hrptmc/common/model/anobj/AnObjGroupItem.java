/*
 * Holds one group of an analysis-object grouping field: its number, localized name and the list of
 * source values it covers; AnObjGroupField.getGroup reads only the name and number.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象分组项：编码、名称与所含的字段值
 */
public class AnObjGroupItem {

    private String number;

    private LocaleString name;

    /**
     * Defaults to an empty list that is returned by reference, so callers may add to it directly.
     */
    private List<String> values = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
