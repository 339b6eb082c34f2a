/*
 * Narrows an organization summary to the organization drilled into. It reads that organization's
 * id from the drilling filter map, using the summary's select field as the key.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;

/**
 * 行政组织钻取
 */
public class AdminOrgUtils {

    private AdminOrgUtils() {
    }

    /**
     * 组织钻取时，汇总的组织为钻取到的组织
     */
    public static void setAdminOrgId(DrillingInfo drillingInfo, AdminOrgSummaryInfo adminOrgSummaryInfo, String fieldAlias, List<QFilter> whereQFilter) {
        // Returns with no change when there is no drilling info, when the drill is not an
        // organization drill, or when there is no filter map.
        if (drillingInfo == null || !drillingInfo.getOrgDrilling() || drillingInfo.getFilterMap() == null) {
            return;
        }
        String orgId = drillingInfo.getFilterMap().get(adminOrgSummaryInfo.getAdminOrgSelectField());
        // A missing or empty id keeps the existing organization list. Otherwise the id must parse
        // as a long, and it replaces the list with a single element.
        if (orgId != null && !orgId.isEmpty()) {
            adminOrgSummaryInfo.setAdminOrgIds(Collections.singletonList(Long.parseLong(orgId)));
        }
    }
}
