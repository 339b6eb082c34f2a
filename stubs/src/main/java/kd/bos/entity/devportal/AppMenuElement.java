/*
 * Stand-in for the host platform's menu of an app's metadata: id, number, name, parent, whether it
 * shows, and the form it opens.
 */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A bean of a menu's fields, each read and written only through its getter and setter; visibility
 * is a string.
 */
public class AppMenuElement {

    private String id;

    private String number;

    private LocaleString name;

    private String visible;

    private String parentId;

    private String formNumber;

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

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }
}
