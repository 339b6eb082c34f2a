/*
 * Stand-in for the host platform's runtime metadata cache of apps: the menus of an app, read from
 * the "menus" entry of its bos_devportal_bizapp row in the store.
 */
package kd.bos.entity;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class AppMetadataCache {

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        return BizAppServiceHelp.getAppMetaByID(appId).getAppMenus().stream()
                .map(menu -> new AppMenuInfo(menu.getId(), menu.getParentId())).collect(Collectors.toList());
    }
}
