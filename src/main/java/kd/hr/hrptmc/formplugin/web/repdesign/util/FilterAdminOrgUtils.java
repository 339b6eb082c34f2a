/*
 * Resolves administrative organization data for report filters through HR service calls. It looks
 * up a single org, checks super-user status, fetches the admin orgs a user may view, and turns
 * '!'-separated long numbers into level depths. getOrgLevel ties these together to compute the
 * range of sub-levels selectable below a chosen org. It narrows the descendant set to permitted
 * orgs unless the user is a super user or the form is the report preview. All methods are static
 * and read the current user from RequestContext.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.publish.GenMetaDataHelper;

public class FilterAdminOrgUtils {
    private static final Log LOGGER = LogFactory.getLog(FilterAdminOrgUtils.class);

    /**
     * Permission item id that getOrgLevel passes to the permission service when fetching viewable
     * admin orgs.
     */
    private static final String VIEW_PER = "47150e89000000ac";

    /**
     * Wraps the id in a one-element list for the batch query, then picks this id's entry out of
     * the result map, which is keyed by the id as a string; the result is null when the service
     * has no entry for it.
     */
    public static Map<String, Object> getSelectedOrg(Long id, Date queryDate) {
        List<Long> ids = Lists.newArrayList(id);
        // 根据管理组织id查询组织信息
        Map<String, Map<String, Object>> data = (Map)HRMServiceHelper.invokeHRMPService("haos","IHAOSBatchAdminOrgInfoQueryService","queryOrgStructToMap",new Object[]{ids,queryDate,true});
        return data.get(String.valueOf(id));
    }

    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }


    /**
     * Overload that fills in the current user's id from RequestContext.
     */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey){
        Long userId = RequestContext.get().getCurrUserId();
        return getAdminOrgSetByPermItem(userId, appId, entityNumber, permItemId, propKey);
    }

    public static  Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entityNumber, String permItemId, String propKey){
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", new Object[]{userId, appId, entityNumber, permItemId, propKey});
        // A null return means the user holds permission on all orgs, so callers must read null as
        // "no restriction"; a missing permitted list instead yields an empty set, which permits
        // nothing.
        if (result.isHasAllOrgPerm()){
            return null;
        }else {
            List<Long> hasPermOrgs = result.getHasPermOrgs();
            return hasPermOrgs != null ? new HashSet<Long>(hasPermOrgs) : new HashSet<Long>(16);
        }
    }

    /**
     * Counts the '!'-separated segments of a long number, so "a!b!c" gives 3. Empty input gives 1,
     * and because String.split drops trailing empty strings, "a!b!" gives 2.
     */
    public static int parseLongNumberToLevel(String number){
        if (HRStringUtils.isEmpty(number)) {
            return 1;
        }
        String[] result = number.split("!");
        return result.length;
    }

    /**
     * Returns {start, end}, where start is always 1 and end is never below 1.
     */
    public static int[] getOrgLevel(Long id, String formId,Long structureId, Date queryDate){
        // The incoming id is mapped to an admin org id before the lookup, and an org that is not
        // found gives {1, 1}.
        id = (Long) ReportCenterAdminOrgFilterUtil.getAdminOrgBoId(id);
        Map<String, Object> selectedOrg = FilterAdminOrgUtils.getSelectedOrg(id, queryDate);
        if (selectedOrg == null) {
            return new int[]{1,1};
        }
        // String.valueOf turns a missing long number into the text "null", which has one segment
        // and so counts as level 1.
        String longNumber = String.valueOf(selectedOrg.get("longnumber"));
        int level = parseLongNumberToLevel(longNumber);
        int startIndex = 1;
        int endIndex = 0;
        //查询指定层级结构下，查询下级所有组织
        Map<String, Map<String, Object>> orgResults = (Map<String, Map<String, Object>>)HRMServiceHelper.invokeHRMPService("haos","IHAOSStructProjectService","queryStructInfoByProIdAndLevel",new Object[]{Lists.newArrayList(id), queryDate, structureId, 15});
        // 如果管理员是超级管理员，或者是报表中心预览的，不控制行政组织
        boolean isSuperUser = isSuperUser();
        // Permission filtering runs only for non-super users outside the preview form. The app id
        // is the first publish app read from the form's designer metadata, and null is passed when
        // none is listed.
        if (!isSuperUser && !HRStringUtils.equalsIgnoreCase(formId, "hrptmc_report_preview")){
            // 从表单元数据中取发布应用，按当前用户查询有权限的行政组织
            String appIdByFormNum = BizAppServiceHelp.getAppIdByFormNum(formId);
            Map<String, Object> content = MetadataDao.loadDesignerMetadata(GenMetaDataHelper.getMetaIdByNumber(formId));
            Map<String,Object> entityMeta = (Map<String, Object>) content.get("entitymeta");
            List<Map<String, Object>> items = (List<Map<String, Object>>) entityMeta.get("Items");
            Map<String, Object> dm = items.get(0);
            Map<String,Object>  permissionDimension = (Map<String, Object>) dm.get("PermissionDimension");
            Object publishApps = permissionDimension.get("PublishApps");
            List<String> publishAppList = SerializationUtils.fromJsonStringToList((String) publishApps, String.class);
            String appId =null;
            if (publishAppList != null && publishAppList.size() > 0) {
                appId = publishAppList.get(0);
            }
            Set<Long> adminOrgIds = FilterAdminOrgUtils.getAdminOrgSetByPermItem(appId, formId, VIEW_PER, "adminorg");
            LOGGER.info("getOrgLevel:appIdByFormNum:{},formId:{},adminOrgIds:{}",appIdByFormNum,formId,adminOrgIds);
            // 只保留有权限的组织
            if (orgResults != null && adminOrgIds != null) {
                Map<String, Map<String, Object>> orgMap = Maps.newHashMapWithExpectedSize(orgResults.size());
                for (Long adminOrgId : adminOrgIds) {
                    Map<String, Object> org = orgResults.get(String.valueOf(adminOrgId));
                    if (org != null) {
                        orgMap.put(String.valueOf(adminOrgId),org);
                    }
                }
                orgResults = orgMap;
            }
        }
        // A null result from the structure query, with no filtering to replace it, gives {1, 1}.
        if (orgResults == null) {
            return new int[]{startIndex,startIndex};
        }
        // 获取所有找到数据中层级最大的数值，再算出最大层级
        for (Map<String, Object> org: orgResults.values()) {
            int tempIndex = parseLongNumberToLevel(String.valueOf(org.get("structlongnumber")));
            endIndex = Math.max(endIndex,tempIndex);
        }
        endIndex -= level;
        endIndex = Math.max(endIndex,startIndex);
        return new int[]{startIndex,endIndex};
    }
}
