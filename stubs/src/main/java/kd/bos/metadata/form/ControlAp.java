/*
 * Stand-in for the host platform's layout metadata of a control: its key, caption, size and style
 * (not its id). createControl gives the metadata the client gets (what the host prints); buildRuntimeControl
 * the control the form works with.
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> {

    private String key;

    private LocaleString name;

    private LocaleString width;

    private LocaleString height;

    private Style style;

    public void setId(String id) {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The control's metadata as the client gets it: its type, key, caption and size, and what the kind adds. */
    public Map<String, Object> createControl() {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("type", getClass().getSimpleName());
        meta.put("key", key);
        put(meta, "name", name == null ? null : name.getLocaleValue());
        put(meta, "width", width == null ? null : width.getLocaleValue());
        put(meta, "height", height == null ? null : height.getLocaleValue());
        return meta;
    }

    protected static void put(Map<String, Object> meta, String name, Object value) {
        if (value != null) {
            meta.put(name, value);
        }
    }

    /** The control the form works with, keyed as this metadata. */
    public abstract T buildRuntimeControl();
}
