/*
 * Stand-in for the host platform's field metadata: its key, caption and mandatory mark (not its
 * id); each kind says what the client gets of it and which editor the form works with.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.FieldEdit;

public class Field {

    private String key;

    private LocaleString name;

    private boolean mustInput;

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

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The field's metadata as the client gets it. */
    public Map<String, Object> createMeta() {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("type", getClass().getSimpleName());
        if (name != null) {
            meta.put("name", name.getLocaleValue());
        }
        meta.put("mustInput", mustInput);
        return meta;
    }

    /** The editor of this kind of field. */
    public FieldEdit createEdit() {
        return new FieldEdit();
    }
}
