package kd.hr.hrptmc.common.model.anobj;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象分组字段
 */
public class AnObjGroupField {

    private String id;

    private String number;

    private LocaleString name;

    private String fieldAlias;

    private List<AnObjGroupItem> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public List<AnObjGroupItem> getItems() {
        return items;
    }

    public void setItems(List<AnObjGroupItem> items) {
        this.items = items;
    }
}
