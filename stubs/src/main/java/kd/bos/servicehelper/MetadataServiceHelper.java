/*
 * Stand-in for the host platform's metadata service: generating a form's metadata in an app, and a
 * menu of the app that opens it, is the platform's work; here it stores (and so records) a
 * bos_formmeta row of the form's number, name and app, and a menu row in the app's "menus" entry
 * (bos_devportal_bizapp); a form's metadata exists when its row does.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.FormRegistry;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class MetadataServiceHelper {

    private static final String FORM_META = "bos_formmeta";

    private static final String APP = "bos_devportal_bizapp";

    public static MainEntityType getDataEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    public static void saveFormMeta(String bizAppId, String number, String name) {
        DynamicObject meta = new DynamicObject(FORM_META);
        meta.set("number", number);
        meta.set("name", name);
        meta.set("bizappid", bizAppId);
        Store.save(meta);
    }

    public static boolean existsFormMeta(String number) {
        return FormRegistry.generatedPage(number) != null;
    }

    /** Removes the form's metadata and the menus that open it. */
    public static void deleteFormMeta(String number) {
        Store.query(FORM_META, List.of(new QFilter("number", "=", number))).forEach(meta -> Store.delete(FORM_META, meta.getPkValue()));
        for (DynamicObject app : Store.query(APP, List.of())) {
            if (app.getDynamicObjectCollection("menus").removeIf(menu -> number.equals(menu.getString("formnumber")))) {
                Store.save(app);
            }
        }
    }

    /** Adds a menu under the parent menu (none: at the app's top) of the app that opens the form. */
    public static void saveAppMenu(String bizAppId, String parentMenuId, String formNumber, String name) {
        DynamicObject app = Store.load(APP, bizAppId);
        DynamicObjectCollection menus = app.getDynamicObjectCollection("menus");
        DynamicObject menu = new DynamicObject("menus");
        menu.set("id", formNumber);
        menu.set("number", formNumber);
        menu.set("name", name);
        menu.set("parentid", parentMenuId);
        menu.set("visible", "1");
        menu.set("formnumber", formNumber);
        menus.add(menu);
        app.set("menus", menus);
        Store.save(app);
    }
}
