/*
 * Describes a grouping field of an analysis object: a field known by id, number and alias whose
 * values are split into named AnObjGroupItem entries. getType always reports "enum", and getGroup
 * derives a name-and-condition view of the items on each call, which fastjson leaves out of
 * serialized JSON.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象分组字段
 */
public class AnObjGroupField {

    private static final String GROUP_TYPE_ENUM = "enum";

    private String id;

    private String number;

    private LocaleString name;

    private String fieldAlias;

    /**
     * Starts empty and is returned by reference, so callers add items to this list directly;
     * setting it to null makes getGroup throw NullPointerException.
     */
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

    /**
     * 分组类型：分组项按源字段的取值划分（"enum"）
     */
    public String getType() {
        return GROUP_TYPE_ENUM;
    }

    /**
     * 分组项：名称与条件（行满足条件时分组字段取该分组项的编码）
     */
    @JSONField(serialize = false)
    public List<GroupItem> getGroup() {
        // Builds a new list on each call, so changes to it never reach items; the item's number is
        // passed as the condition and its values are not carried over, e.g. an item numbered "g1"
        // yields a GroupItem with the item's name and condition "g1".
        return items.stream().map(item -> new GroupItem(item.getName(), item.getNumber())).collect(Collectors.toList());
    }

    /**
     * 分组项的名称与条件
     */
    public static class GroupItem {

        private final LocaleString itemName;

        private final String itemCondition;

        public GroupItem(LocaleString itemName, String itemCondition) {
            this.itemName = itemName;
            this.itemCondition = itemCondition;
        }

        public LocaleString getItemName() {
            return itemName;
        }

        public String getItemCondition() {
            return itemCondition;
        }
    }
}
