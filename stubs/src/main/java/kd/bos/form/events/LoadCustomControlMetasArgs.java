/*
 * Stand-in for the host platform's event that lets a plug-in add control metadata to its form
 * before it is built: each item is {"id": container key, "items": [control metadata]}. Its source
 * is the form's show parameter.
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {

    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
