/*
 * Turns a user's field permission records for one report field in hrptmc_rptfieldperm into query
 * inputs. These are either structure-scheme ids parsed from structids or a QFilter rebuilt from
 * the serialized filter. Both public methods run a fresh query through queryPerms.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 报表中心的字段权限（hrptmc_rptfieldperm：用户、报表、字段，行政组织字段可用的组织结构方案 structids，其他字段的过滤条件 filter）
 */
public final class RptPermService {

    private static final String FIELD_PERM = "hrptmc_rptfieldperm";

    private RptPermService() {
    }

    /**
     * 用户在报表的行政组织字段上可用的组织结构方案
     */
    public static Collection<Long> getStructIds(long userId, Long rptManageId, long fieldId) {
        List<Long> structIds = new ArrayList<>();
        for (DynamicObject perm : queryPerms(userId, rptManageId, fieldId)) {
            String ids = perm.getString("structids");
            if (HRStringUtils.isNotEmpty(ids)) {
                // The text is comma-separated, so "12, 34" gives 12 and 34. Ids from every
                // matching record are appended with duplicates kept, and a non-numeric piece makes
                // Long.parseLong throw.
                for (String id : ids.split(",")) {
                    structIds.add(Long.parseLong(id.trim()));
                }
            }
        }
        return structIds;
    }

    /**
     * 用户在报表字段上的过滤条件，没有时为null
     */
    public static QFilter getQueryFieldPerm(long userId, Long rptManageId, long fieldId) {
        // Only the first record in query order with a non-empty filter is used; later records are
        // ignored.
        for (DynamicObject perm : queryPerms(userId, rptManageId, fieldId)) {
            if (HRStringUtils.isNotEmpty(perm.getString("filter"))) {
                return QFilter.fromSerializedString(perm.getString("filter"));
            }
        }
        return null;
    }

    private static DynamicObject[] queryPerms(long userId, Long rptManageId, long fieldId) {
        return new HRBaseServiceHelper(FIELD_PERM).query("id,structids,filter", new QFilter[]{new QFilter("user", "=", userId),
            new QFilter("rptmanage", "=", rptManageId), new QFilter("field", "=", fieldId)});
    }
}
