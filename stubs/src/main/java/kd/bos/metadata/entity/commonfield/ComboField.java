/*
 * Stand-in for the host platform's combo field metadata: its items.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;

public class ComboField extends Field {

    private List<ComboItem> items = new ArrayList<>();

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }

    @Override
    public Map<String, Object> createMeta() {
        Map<String, Object> meta = super.createMeta();
        meta.put("items", items == null ? List.of() : items.stream().map(item -> {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("value", item.getValue());
            option.put("caption", item.getCaption() == null ? null : item.getCaption().getLocaleValue());
            return option;
        }).collect(Collectors.toList()));
        return meta;
    }

    @Override
    public FieldEdit createEdit() {
        return new ComboEdit();
    }
}
