/*
 * Stand-in for the host platform's app service: the apps deployed in a cloud and the metadata of
 * an app, read from the store's bos_devportal_bizapp rows (id, number, name, bizcloud, and an entry
 * "menus" of id, number, name, parentid, visible, formnumber); a form's app is the one of its
 * bos_formmeta row.
 */
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.host.FormRegistry;
import kd.bos.host.Store;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {

    private static final String APP = "bos_devportal_bizapp";

    /** The cloud's apps, each as JSON text of its id, number and name. */
    public static List<String> getRuntimeMainConsoleInfoByCloudId(String cloudId) {
        return Store.query(APP, List.of(new QFilter("bizcloud", "=", cloudId))).stream()
                .map(app -> JSON.toJSONString(Map.of("id", app.getString("id"), "number", app.getString("number"), "name", app.getString("name"))))
                .collect(Collectors.toList());
    }

    /** The app's metadata, or null when there is no such app. */
    public static AppMetadata getAppMetaByID(String appId) {
        DynamicObject app = Store.load(APP, appId);
        if (app == null) {
            return null;
        }
        List<AppMenuElement> menus = new ArrayList<>();
        for (DynamicObject row : app.getDynamicObjectCollection("menus")) {
            AppMenuElement menu = new AppMenuElement();
            menu.setId(row.getString("id"));
            menu.setNumber(row.getString("number"));
            menu.setName(row.getString("name") == null ? null : new LocaleString(row.getString("name")));
            menu.setVisible(row.getString("visible"));
            menu.setParentId(row.getString("parentid"));
            menu.setFormNumber(row.getString("formnumber"));
            menus.add(menu);
        }
        return new AppMetadata(menus);
    }

    /** The id of the app the form's metadata belongs to, or null. */
    public static String getAppIdByFormNum(String formNumber) {
        DynamicObject meta = FormRegistry.generatedPage(formNumber);
        return meta == null ? null : meta.getString("bizappid");
    }
}
