/*
 * Part of the host stand-in: the log of what the host saw (values set, notifications, control
 * data, data returned to the parent, closes, operations, stored rows), read by the runner after
 * each step.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;

public final class Host {

    private static final List<String> EVENTS = new ArrayList<>();

    private Host() {
    }

    /** Records an event with its details as name/value pairs. */
    public static void record(String event, Object... details) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("event", event);
        for (int i = 0; i < details.length; i += 2) {
            entry.put((String) details[i], plain(details[i + 1]));
        }
        EVENTS.add(JSON.toJSONString(entry, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** Returns and forgets the events recorded so far. */
    public static List<String> drain() {
        List<String> events = new ArrayList<>(EVENTS);
        EVENTS.clear();
        return events;
    }

    /** Turns rows into maps so that they print as JSON. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> row = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((key, v) -> row.put(key, plain(v)));
            return row;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(Host::plain).collect(Collectors.toList());
        }
        return value;
    }
}
