/*
 * Stand-in for the HR base platform's org helper: the HR root org is the admin org
 * (hrptmc_adminorghr) without a parent.
 */
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class OrgServiceUtil {

    public static long getHRRootOrgId() {
        return Store.query("hrptmc_adminorghr", List.of(new QFilter("parentorg", "is null", null))).stream()
                .mapToLong(org -> org.getLong("boid")).findFirst().orElse(0L);
    }
}
