/*
 * Part of the host stand-in: the forms the host knows, read from forms.json on the class path.
 * Each form id names its plug-in classes, its typed fields, its entries and its non-field
 * controls; an entity's header fields are its metadata's properties. A page whose metadata the
 * program generated (a bos_formmeta row: a published report's page, numbered as the report) is a
 * report query page, registered as hrptmc_report_preview.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public final class FormRegistry {

    private static final JSONObject FORMS = read();

    private FormRegistry() {
    }

    private static JSONObject read() {
        try (InputStream in = FormRegistry.class.getResourceAsStream("/forms.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("forms.json can't be read", e);
        }
    }

    private static final String REPORT_PAGE = "hrptmc_report_preview";

    private static JSONObject form(String formId) {
        JSONObject form = FORMS.containsKey(formId) || generatedPage(formId) == null ? FORMS.getJSONObject(formId) : FORMS.getJSONObject(REPORT_PAGE);
        if (form == null) {
            throw new IllegalArgumentException("unknown form: " + formId);
        }
        return form;
    }

    public static boolean has(String formId) {
        return FORMS.containsKey(formId) || generatedPage(formId) != null;
    }

    /** The metadata row (bos_formmeta) of a page the program generated, or null. */
    public static DynamicObject generatedPage(String formId) {
        List<DynamicObject> metas = Store.query("bos_formmeta", List.of(new QFilter("number", "=", formId)));
        return metas.isEmpty() ? null : metas.get(0);
    }

    /** A dynamic form has no entity of its own: its "save" stores nothing. */
    public static boolean isDynamic(String formId) {
        return form(formId).getBooleanValue("dynamic");
    }

    public static List<String> getPlugins(String formId) {
        return form(formId).getJSONArray("plugins").toJavaList(String.class);
    }

    /** The operation plug-ins of an entity (none when forms.json doesn't name it). */
    public static List<String> getOpPlugins(String entity) {
        JSONObject form = FORMS.getJSONObject(entity);
        return form == null || form.getJSONArray("opPlugins") == null ? List.of() : form.getJSONArray("opPlugins").toJavaList(String.class);
    }

    /**
     * Header and entry fields by key, with the defaults the form gives them; each entry also
     * stands as a field of type "entry".
     */
    public static Map<String, FieldMeta> getFields(String formId) {
        Map<String, FieldMeta> fields = new LinkedHashMap<>();
        JSONObject form = form(formId);
        JSONObject header = form.getJSONObject("fields");
        if (header != null) {
            header.forEach((key, type) -> fields.put(key, new FieldMeta(key, (String) type, null)));
        }
        JSONObject entries = form.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((entry, entryFields) -> {
                fields.put(entry, new FieldMeta(entry, "entry", null));
                ((JSONObject) entryFields).forEach((key, type) -> fields.put(key, new FieldMeta(key, (String) type, entry)));
            });
        }
        JSONObject defaults = form.getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach((key, value) -> fields.get(key).setDefaultValue(value));
        }
        return fields;
    }

    /** The properties of the entity's header fields; a combo's items are under "items" by field key. */
    public static List<IDataEntityProperty> getProperties(String entityNumber) {
        JSONObject items = form(entityNumber).getJSONObject("items");
        List<IDataEntityProperty> properties = new ArrayList<>();
        getFields(entityNumber).values().stream().filter(field -> field.getEntry() == null)
                .forEach(field -> properties.add(field.toProperty(items == null ? null : items.getJSONArray(field.getName()))));
        return properties;
    }

    /** The caption forms.json gives the form (a generated page's: its name), else its id. */
    public static String getCaption(String formId) {
        JSONObject form = FORMS.getJSONObject(formId);
        if (form == null) {
            DynamicObject page = generatedPage(formId);
            return page == null ? formId : page.getString("name");
        }
        return form.getString("caption") == null ? formId : form.getString("caption");
    }

    /** The type of a control that is not a field (label, custom), or null. */
    public static String getControlType(String formId, String key) {
        JSONObject controls = form(formId).getJSONObject("controls");
        return controls == null ? null : controls.getString(key);
    }
}
