/*
 * Stand-in for the HR platform's remote service call by application, service and method name.
 * The services that the project calls answer from the host stand-in's store:
 * hrobs/ICardDataSetService (the workbench's card data sets, entity "hrobs_carddataset") and
 * hrcs/IHRCSDataPermissionService (data rules of a user on an entity of an app, entity "hrcs_datarule": a row's
 * filter narrows the rows, a row without one leaves them all; no row, no row passes), and the business
 * services of preset indexes (method queryPresetIndexValue: the rows of the entity named by the index's number),
 * haos/IHAOSBatchAdminOrgInfoQueryService and haos/IHAOSStructProjectService (admin orgs and their subordinates, entity
 * "hrptmc_adminorghr" by boid, levels by "!" in the long number), hrcs/IHRCSBizDataPermissionService (the admin orgs a
 * user may see, entity "hrcs_orgperm": a row {user, allorg: true} or one row {user, org} an org; no row, no org); the
 * data rule of a base-data field (getDataRuleForBdProp) is a "hrcs_datarule" row with its "prop".
 */
package kd.hr.hbp.business.servicehelper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;

public class HRMServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Host.record("service", "app", appId, "service", serviceName, "method", methodName, "args", args);
        String name = appId + "/" + serviceName;
        if ("hrobs/ICardDataSetService".equals(name)) {
            return cardDataSets((Long) args[0], (Long) args[1]);
        }
        if ("hrcs/IHRCSDataPermissionService".equals(name) && methodName.startsWith("getDataRule")) {
            return dataRule(args[0], args[1], args[2], "getDataRuleForBdProp".equals(methodName) ? args[3] : null);
        }
        if ("hrcs/IHRCSBizDataPermissionService".equals(name)) {
            return authorizedAdminOrgs((Long) args[0]);
        }
        if ("haos/IHAOSBatchAdminOrgInfoQueryService".equals(name)) {
            return adminOrgs((Collection<Object>) args[0], 0);
        }
        if ("haos/IHAOSStructProjectService".equals(name)) {
            return adminOrgs((Collection<Object>) args[0], (Integer) args[3]);
        }
        if ("queryPresetIndexValue".equals(methodName)) {
            return presetIndexValue((String) args[0], (Map<String, Object>) args[1]);
        }
        throw new IllegalArgumentException("no such service: " + name + "." + methodName);
    }

    /**
     * A preset index's value from the business service that supplies it: the sum of "value" over the store rows of the
     * index (the entity named by its number) that match the parameters (a list matches any of its values, null any row).
     */
    private static BigDecimal presetIndexValue(String number, Map<String, Object> params) {
        List<QFilter> filters = params.entrySet().stream().filter(param -> param.getValue() != null)
                .map(param -> new QFilter(param.getKey(), param.getValue() instanceof Collection ? "in" : "=", param.getValue()))
                .collect(Collectors.toList());
        return Store.query(number, filters).stream().map(row -> new BigDecimal(row.getString("value"))).reduce(BigDecimal::add).orElse(null);
    }

    /**
     * The user's data rule on an entity of an app (on a base-data property of it, for a base-data field): the filter of
     * the user's "hrcs_datarule" row, none when the row has no filter; without a row the user may see no row.
     */
    private static QFilter dataRule(Object userId, Object appId, Object entityNumber, Object prop) {
        List<DynamicObject> rules = Store.query("hrcs_datarule", List.of(new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entitynumber", "=", entityNumber), new QFilter("prop", "=", prop)));
        if (rules.isEmpty()) {
            return QFilter.of("1!=1");
        }
        String filter = rules.get(0).getString("filter");
        return filter == null || filter.isEmpty() ? null : QFilter.fromSerializedString(filter);
    }

    /** The card data set configs of the report (and of the sheet, unless 0). */
    private static CardDataSetApiResult cardDataSets(long rptManageId, long workRptId) {
        List<CardDataSetConfig> configs = Store.query("hrobs_carddataset", List.of(new QFilter("rptManageId", "=", rptManageId)))
                .stream().filter(row -> workRptId == 0L || workRptId == row.getLong("workRptId"))
                .map(row -> JSON.parseObject(JSON.toJSONString(Host.plain(row)), CardDataSetConfig.class))
                .collect(Collectors.toList());
        CardDataSetApiResult result = new CardDataSetApiResult();
        result.setSuccess(true);
        result.setData(configs);
        return result;
    }

    /** The admin orgs the user may see. */
    private static AuthorizedOrgResult authorizedAdminOrgs(long userId) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        for (DynamicObject row : Store.query("hrcs_orgperm", List.of(new QFilter("user", "=", userId)))) {
            result.setHasAllOrgPerm(result.isHasAllOrgPerm() || row.getBoolean("allorg"));
            if (row.get("org") != null) {
                result.getHasPermOrgs().add(row.getLong("org"));
            }
        }
        return result;
    }

    /**
     * The admin orgs of these boids and their subordinates down to the depth (0: the orgs alone), by boid as text:
     * their rows with the long number also as "structlongnumber".
     */
    private static Map<String, Map<String, Object>> adminOrgs(Collection<Object> boIds, int depth) {
        Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();
        for (DynamicObject org : Store.query("hrptmc_adminorghr", List.of(new QFilter("boid", "in", boIds)))) {
            String longNumber = org.getString("longnumber");
            for (DynamicObject sub : Store.query("hrptmc_adminorghr", List.of())) {
                String subNumber = sub.getString("longnumber");
                boolean under = subNumber.equals(longNumber) || subNumber.startsWith(longNumber + "!")
                        && subNumber.split("!").length - longNumber.split("!").length <= depth;
                if (under) {
                    Map<String, Object> values = (Map<String, Object>) Host.plain(sub);
                    values.put("structlongnumber", subNumber);
                    orgs.put(sub.getString("boid"), values);
                }
            }
        }
        return orgs;
    }
}
