/*
 * Collects the data permission filters configured on an analysis object in hrptmc_anobjpermrule.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 分析对象的数据权限规则：hrptmc_anobjpermrule 的记录（anobj、filter 序列化的过滤条件）
 */
public class AnObjPermRuleService {

    private static final AnObjPermRuleService INSTANCE = new AnObjPermRuleService();

    public static AnObjPermRuleService getInstance() {
        return INSTANCE;
    }

    /**
     * 分析对象的权限过滤条件，没有规则时为空
     */
    public List<QFilter> getPermQFiltersForReportConfig(Long anObjId) {
        // Each rule row stores a serialized QFilter that is rebuilt as is, giving one filter per
        // row in query order; with no rules the list is empty.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_anobjpermrule").query("filter", new QFilter[] {new QFilter("anobj", "=", anObjId)}))
                .map(dy -> QFilter.fromSerializedString(dy.getString("filter"))).collect(Collectors.toList());
    }
}
