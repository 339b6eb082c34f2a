/*
 * Stand-in for the HR base platform's cloud service: the HR clouds are the store's hbss_cloud rows
 * (a "cloud" reference with id, number and name, and an "index"), in index order. This host serves
 * one tenant.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class HRCloudServiceHelper {

    public static DynamicObject[] getAllHRClouds() {
        return Store.query("hbss_cloud", List.of(), "index").toArray(new DynamicObject[0]);
    }

    public static boolean isMultiTenants() {
        return false;
    }
}
