/*
 * Answers whether a tracking report, and optionally one of its analysis reports, is still
 * referenced by workbench card data set configurations, by calling the remote ICardDataSetService
 * of the hrobs application. The two-argument checks only ask whether any configuration comes back.
 * The four-argument check also inspects each returned configuration's dimensions, statistics and
 * filter parameters against the fields about to be removed. A failed remote result always surfaces
 * as a KDBizException carrying the service's message rather than as a false answer.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.util.IDStringUtils;

/**
 * @Description 经营分析-引用检查工具
 */
public class WorkBenchRefChecker {

    /**
     * 检查报表及其经营分析引用
     *
     * @param rptManageId 跟踪报表Id
     * @param workRptId   分析报表Id
     * @return 是否存在报表引用
     */
    public static boolean checkWorkBenchReference(long rptManageId, long workRptId) {
        // With no tracking report there is nothing to look up, so this reports "not referenced"
        // without a remote call.
        if (IDStringUtils.idEmpty(rptManageId)) {
            return false;
        }
        // The returned data holds the matching card data set configurations; any non-empty value
        // means at least one reference exists.
        CardDataSetApiResult result = (CardDataSetApiResult) HRMServiceHelper.invokeHRMPService("hrobs",
                "ICardDataSetService", "queryCardDataSetConfig", new Object[]{rptManageId, workRptId});
        if (result.isSuccess()) {
            return !ObjectUtils.isEmpty(result.getData());
        } else {
            // A failed call is never read as "no reference", so callers cannot go on to delete
            // something that may still be in use.
            throw new KDBizException(result.getMsg());
        }
    }

    /**
     * Same contract as the lookup above but asks the checkReference4Report operation instead; a
     * non-empty result means referenced, and a failure throws with the service message.
     */
    public static boolean checkWorkBenchReference4Offline(long rptManageId, long workRptId) {
        if (IDStringUtils.idEmpty(rptManageId)) {
            return false;
        }
        CardDataSetApiResult result = (CardDataSetApiResult) HRMServiceHelper.invokeHRMPService("hrobs",
                "ICardDataSetService", "checkReference4Report", new Object[]{rptManageId, workRptId});
        if (result.isSuccess()) {
            return !ObjectUtils.isEmpty(result.getData());
        } else {
            throw new KDBizException(result.getMsg());
        }
    }

    /**
     * 检查报表及其经营分析引用
     *
     * @param rptManageId 跟踪报表Id
     * @param workRptId   分析报表Id
     * @param fieldAlias  所要删除的字段Id
     * @param opType      操作类型 removeCata 移除类别 deleteField 删除字段 deleteTargetField 删除指标字段 deleteFilter 删除过滤项
     * @return 是否存在报表引用
     */
    public static boolean checkWorkBenchReference(long rptManageId, long workRptId, String fieldAlias, String opType) {
        // fieldAlias must be non-null when a tracking report id is given, because it is split
        // below; an empty id still returns false before that.
        if (IDStringUtils.idEmpty(rptManageId)) {
            return false;
        }
        CardDataSetApiResult result = (CardDataSetApiResult) HRMServiceHelper.invokeHRMPService("hrobs",
                "ICardDataSetService", "queryCardDataSetConfig", new Object[]{rptManageId, workRptId});
        // 可以被对比报表引用的的字段要加这里的判断：
        if (result.isSuccess()) {
            // No configurations means nothing can reference the fields, whatever the operation
            // type.
            if (ObjectUtils.isEmpty(result.getData())) {
                return false;
            }
            List<String> fieldAliasList = new ArrayList<>();
            // A comma-separated value names several fields, e.g. "f1,f2" becomes [f1, f2]; a value
            // without commas is kept as a single entry.
            if (fieldAlias.contains(",")) {
                fieldAliasList.addAll(Arrays.asList(fieldAlias.split(",")));
            } else {
                fieldAliasList.add(fieldAlias);
            }
            // The result data is treated as a list of card data set configurations, and the first
            // configuration that uses any listed field ends the scan with true.
            List<CardDataSetConfig> cardDataSetConfigs = (List<CardDataSetConfig>) result.getData();
            for (CardDataSetConfig cardDataSetConfig : cardDataSetConfigs) {
                List<CardDataSetDimension> dimensionList = cardDataSetConfig.getDimensionList();
                List<CardDataSetStatistic> statisticList = cardDataSetConfig.getStatisticList();
                List<CardDataSetFilterParam> filterParamList = cardDataSetConfig.getFilterParamList();

                // For removeCata the && binds tighter than ||: a drilling dimension matches when
                // any drill key is listed, while every dimension is also checked by the number
                // derived from its group key through FieldInfoUtil.getNumber.
                if ("removeCata".equals(opType) && (CollectionUtils.isNotEmpty(dimensionList) &&
                        dimensionList.stream().anyMatch(o -> (o.isGroupIsDrilling() && o.getGroupDrillDicList().stream().anyMatch(drill -> fieldAliasList.contains(drill.getDrillKey())))
                                || fieldAliasList.contains(FieldInfoUtil.getNumber(o.getGroupKey()))))) {
                    return true;
                    // 删除字段
                } else if (("deleteField".equals(opType) || "deleteTargetField".equals(opType)) && (CollectionUtils.isNotEmpty(dimensionList) &&
                        dimensionList.stream().anyMatch(o -> fieldAliasList.contains(o.getGroupKey())))) {
                    // Field deletions compare the raw group key, with no number conversion, and
                    // the statistic keys are checked next if no dimension matched.
                    return true;
                } else if (("deleteField".equals(opType) || "deleteTargetField".equals(opType)) && (CollectionUtils.isNotEmpty(statisticList) &&
                        statisticList.stream().anyMatch(o -> fieldAliasList.contains(o.getStatisticKey())))) {
                    return true;
                } else if ("deleteFilter".equals(opType) && (CollectionUtils.isNotEmpty(filterParamList) &&
                        filterParamList.stream().anyMatch(o -> fieldAliasList.contains(o.getParamKey())))) {
                    // Filter deletions only look at the filter parameter keys, never at dimensions
                    // or statistics.
                    return true;
                }
            }
        } else {
            throw new KDBizException(result.getMsg());
        }
        // Reached when no configuration uses a listed field, or when opType is none of the four
        // handled values.
        return false;
    }
}
