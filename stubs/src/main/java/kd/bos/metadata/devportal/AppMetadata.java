/*
 * Stand-in for the host platform's metadata of an app: its menus, as a list and by id.
 */
package kd.bos.metadata.devportal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private final List<AppMenuElement> appMenus;

    public AppMetadata(List<AppMenuElement> appMenus) {
        this.appMenus = appMenus;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public Map<String, AppMenuElement> getMapMenus() {
        Map<String, AppMenuElement> menus = new LinkedHashMap<>();
        appMenus.forEach(menu -> menus.put(menu.getId(), menu));
        return menus;
    }
}
