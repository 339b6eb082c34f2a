/*
 * Stand-in for the host platform's metadata service: generating a form's metadata in an app is
 * the platform's work; here it stores (and so records) a bos_formmeta row of the form's number,
 * name and app, and a form's metadata exists when such a row does.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class MetadataServiceHelper {

    private static final String FORM_META = "bos_formmeta";

    public static void saveFormMeta(String bizAppId, String number, String name) {
        DynamicObject meta = new DynamicObject(FORM_META);
        meta.set("number", number);
        meta.set("name", name);
        meta.set("bizappid", bizAppId);
        Store.save(meta);
    }

    public static boolean existsFormMeta(String number) {
        return !Store.query(FORM_META, List.of(new QFilter("number", "=", number))).isEmpty();
    }
}
