/*
 * Runs the four publish and offline actions of the report design form, each inside its own new
 * distributed transaction on the hr database route. Each public method first asks
 * HRReportPublishMenuService to change the metadata. If that call returns false, it marks the
 * transaction for rollback and stops. Otherwise it switches the matching publish and
 * offline buttons, writes the status field, clears the dirty flag and notifies the user. Last, it
 * passes the returned flag to a private helper. On a true flag the helper registers a named ECS
 * service with the form's number and keys; on a false flag it marks the transaction for rollback.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.DTX;
import kd.bos.kdtx.sdk.session.DTXHandle;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表设计表服务类
 */
public class RptEcsService implements ReportManageConstants, HRPublishConstants {
    /**
     * Scene code given to every DTX.requiresNew call here, so all four flows share it.
     */
    private static final String SCENE_CODE = "hrptmc_reportpublish";
    /**
     * Name of the DBRoute every transaction in this class is opened on.
     */
    private static final String DB_ROUTE_HR = "hr";
    /**
     * Cloud and app identifiers passed to dtxHandle.register together with the ECS service name.
     */
    private static final String CLOUD_ID = "hrmp";
    private static final String APP_ID = "hrptmc";
    /**
     * Parameter key under which the report's primary key is sent to the app publish service and to
     * both offline services.
     */
    private static final String RPT_MANAGE_ID = "rptManageId";

    /**
     * 报表保存发布，调用ECS服务
     */
    public static void publishApp(AbstractFormPlugin plugin, AfterDoOperationEventArgs args, FormOperate op) {
        // requiresNew opens a fresh transaction per call, and try-with-resources closes the handle
        // on every path, after any register or markRollback made inside.
        try (DTXHandle dtxHandle = DTX.requiresNew(SCENE_CODE, new DBRoute(DB_ROUTE_HR))) {
            try {
                // Filled by publishAppMeta and later sent on to the ECS service under
                // publishMetaResult; 16 is only the initial capacity.
                Map<String, Object> publishMetaResult = new HashMap<>(16);
                boolean isSuccess = HRReportPublishMenuService.publishAppMeta(plugin.getView(), null, op, publishMetaResult);
                if (!isSuccess) {
                    dtxHandle.markRollback();
                    return;
                }
                // 更新界面状态
                plugin.getView().setVisible(Boolean.TRUE, "offlineapp");
                plugin.getView().setVisible(Boolean.FALSE, "publishapp");
                // The publish flows write A to their status field and the offline flows write B.
                plugin.getView().getModel().setValue("publishstatus", "A");
                // Clearing the dirty flag right after setValue keeps the status write from
                // counting as an unsaved user edit.
                plugin.getView().getModel().setDataChanged(false);
                plugin.getView().showSuccessNotification(
                        ResManager.loadKDString("发布成功。", "HRReportPublishMenuService_3",
                                "hrmp-hrptmc-business", new Object[0]));
                // Must follow the metadata call, because it needs both its flag and the filled
                // result map.
                ecsAppPermission(plugin, args, dtxHandle, isSuccess, publishMetaResult);
            } catch (Exception e) {
                // Any exception from the metadata call, the view updates or the registration lands
                // here and rolls back the whole transaction.
                dtxHandle.markRollback();
                plugin.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("发布失败，请联系管理员分析日志：%s。", "ReportManageEditPlugin_28",
                                "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * 数据汇总参数配置发布，调用ECS服务
     */
    public static void publishWork(AbstractFormPlugin plugin, AfterDoOperationEventArgs args, FormOperate operate) {
        try (DTXHandle dtxHandle = DTX.requiresNew(SCENE_CODE, new DBRoute(DB_ROUTE_HR))) {
            try {
                // publishWorkMeta returns only a flag, so the work flow sends no result map to its
                // ECS service.
                boolean isSuccess = HRReportPublishMenuService.publishWorkMeta(plugin.getView(), null, operate);
                if (!isSuccess) {
                    dtxHandle.markRollback();
                    return;
                }
                // 更新界面状态
                plugin.getView().setVisible(Boolean.TRUE, "offlinework");
                plugin.getView().setVisible(Boolean.FALSE, "saveandpublishwork");
                // Work publishing keeps its own status field, separate from publishstatus.
                plugin.getView().getModel().setValue("publishworkstatus", "A");
                plugin.getView().getModel().setDataChanged(false);
                plugin.getView().showSuccessNotification(
                        ResManager.loadKDString("发布成功。", "HRReportPublishMenuService_3",
                                "hrmp-hrptmc-business", new Object[0]));
                ecsWorkPermission(plugin, args, dtxHandle, isSuccess);
            } catch (Exception e) {
                dtxHandle.markRollback();
                plugin.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("发布失败，请联系管理员分析日志：%s。", "ReportManageEditPlugin_28",
                                "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * 下线运营处理，调用ECS服务
     */
    public static void offlineApp(AbstractFormPlugin plugin) {
        try (DTXHandle dtxHandle = DTX.requiresNew(SCENE_CODE, new DBRoute(DB_ROUTE_HR))) {
            try {
                // If the primary key is null, unboxing the Long throws, and the catch block rolls
                // back and shows the message.
                long rptManageId = (Long) plugin.getView().getModel().getDataEntity().getPkValue();
                boolean isSuccess = HRReportPublishMenuService.offlineAppMeta(rptManageId, (String) plugin.getView().getModel().getValue("number"));
                if (!isSuccess) {
                    dtxHandle.markRollback();
                    return;
                }
                // 更新界面，下线状态
                plugin.getView().setVisible(Boolean.FALSE, "offlineapp");
                plugin.getView().setVisible(Boolean.TRUE, "publishapp");
                plugin.getView().getModel().setValue("publishstatus", "B");
                plugin.getView().getModel().setDataChanged(false);
                plugin.getView().showSuccessNotification(ResManager.loadKDString("下线成功。", "ReportManageList_3", "hrmp-hrptmc-formplugin", new Object[0]));
                ecsOfflineApp(plugin, dtxHandle, isSuccess);
            } catch (Exception e) {
                // Unlike the publish flows, failure is shown as a tip holding only the raw
                // exception message.
                dtxHandle.markRollback();
                plugin.getView().showTipNotification(e.getMessage());
            }
        }
    }

    /**
     * 下线数据汇总，调用ECS服务
     */
    public static void offlineWork(AbstractFormPlugin plugin) {
        try (DTXHandle dtxHandle = DTX.requiresNew(SCENE_CODE, new DBRoute(DB_ROUTE_HR))) {
            try {
                // The same cast as in offlineApp applies here, so a null key also ends in the
                // rollback branch.
                long rptManageId = (Long) plugin.getView().getModel().getDataEntity().getPkValue();
                boolean isSuccess = HRReportPublishMenuService.offlineWorkMeta(rptManageId, (String) plugin.getView().getModel().getValue("number"));
                if (!isSuccess) {
                    dtxHandle.markRollback();
                    return;
                }
                // 更新界面，下线状态
                plugin.getView().setVisible(Boolean.FALSE, "offlinework");
                plugin.getView().setVisible(Boolean.TRUE, "saveandpublishwork");
                plugin.getView().getModel().setValue("publishworkstatus", "B");
                plugin.getView().getModel().setDataChanged(false);
                plugin.getView().showSuccessNotification(ResManager.loadKDString("下线成功。", "ReportManageList_3", "hrmp-hrptmc-formplugin", new Object[0]));
                ecsOfflineWork(plugin, dtxHandle, isSuccess);
            } catch (Exception e) {
                dtxHandle.markRollback();
                plugin.getView().showTipNotification(e.getMessage());
            }
        }
    }

    /**
     * Sends HRPTMCRepPubECSService the number, the report key, the keys the operation reported as
     * successful, and the map from publishAppMeta.
     */
    private static void ecsAppPermission(AbstractFormPlugin plugin, AfterDoOperationEventArgs args, DTXHandle dtxHandle, boolean isSuccess, Map<String, Object> publishMetaResult) {
        if (isSuccess) {
            CommonParam commonParam = new CommonParam();
            commonParam.put("number", plugin.getView().getModel().getValue("number"));
            commonParam.put(RPT_MANAGE_ID, plugin.getView().getModel().getDataEntity().getPkValue());
            commonParam.put("successPkIds", args.getOperationResult().getSuccessPkIds());
            commonParam.put("publishMetaResult", publishMetaResult);
            dtxHandle.register(CLOUD_ID, APP_ID,"HRPTMCRepPubECSService", commonParam);
        } else {
            dtxHandle.markRollback();
        }
    }

    private static void ecsWorkPermission(AbstractFormPlugin plugin, AfterDoOperationEventArgs args, DTXHandle dtxHandle, boolean isSuccess) {
        if (isSuccess) {
            CommonParam commonParam = new CommonParam();
            commonParam.put("number", plugin.getView().getModel().getValue("number"));
            // The app id is read from the appid option variable of the event source; the source
            // must be a FormOperate, or the cast throws and the caller rolls back.
            commonParam.put("appId", ((FormOperate) args.getSource()).getOption().getVariableValue("appid"));
            commonParam.put("successPkIds", args.getOperationResult().getSuccessPkIds());
            dtxHandle.register(CLOUD_ID, APP_ID,"HRPTMCRptPubWorkECSService", commonParam);
        } else {
            dtxHandle.markRollback();
        }
    }

    /**
     * The offline helpers send only the report key and number, since their callers have no
     * operation result to pass.
     */
    private static void ecsOfflineApp(AbstractFormPlugin plugin, DTXHandle dtxHandle, boolean isSuccess) {
        if (isSuccess) {
            CommonParam commonParam = new CommonParam();
            commonParam.put(RPT_MANAGE_ID, plugin.getView().getModel().getDataEntity().getPkValue());
            commonParam.put("number", plugin.getView().getModel().getValue("number"));
            dtxHandle.register(CLOUD_ID, APP_ID,"HRPTMCRptOffAppECSService", commonParam);
        } else {
            dtxHandle.markRollback();
        }
    }

    /**
     * Same shape as ecsOfflineApp, but it registers the work offline service.
     */
    private static void ecsOfflineWork(AbstractFormPlugin plugin, DTXHandle dtxHandle, boolean isSuccess) {
        if (isSuccess) {
            CommonParam commonParam = new CommonParam();
            commonParam.put(RPT_MANAGE_ID, plugin.getView().getModel().getDataEntity().getPkValue());
            commonParam.put("number", plugin.getView().getModel().getValue("number"));
            dtxHandle.register(CLOUD_ID, APP_ID,"HRPTMCRptOffWorkECSService", commonParam);
        } else {
            dtxHandle.markRollback();
        }
    }
}
