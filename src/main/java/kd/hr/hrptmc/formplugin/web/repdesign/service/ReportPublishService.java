/*
 * Drives the publish and offline buttons of a report design form for three targets: an application
 * menu, the report center and the workbench. Publishing is chained through form events: a button
 * operation opens a pop-up, closedCallBack turns its return data into a save invoked with option
 * variables, save then invokes the matching publish operation, and afterDoOperation finishes app
 * and workbench publishes through RptEcsService once that operation succeeds. Offline requests go
 * through beforeDoOperation, and their confirmations are answered in confirmCallBack. All state
 * lives in the shared plugin view and its model, and the show methods keep each publish button and
 * its offline counterpart mutually exclusive.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportPermissionService;
import kd.hr.hrptmc.business.repdesign.RptCenterPublishService;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.workbench.service.WorkBenchService;

/**
 * <p>报表发布</p>
 */
public class ReportPublishService extends ReportService implements HRPublishConstants {

    private static final Log LOGGER = LogFactory.getLog(ReportPublishService.class);

    /**
     * Callback id of the confirm box for taking the report offline from its application; it is
     * matched in confirmCallBack.
     */
    private static final String CALL_BACK_RPT_OFFLINE = "offlineCallBack";

    //报表中心下线弹框
    private static final String CALL_BACK_RPT_CENTER_OFFLINE = "callback_rpt_center_offline";

    /**
     * 发布到应用弹框
     */
    public final static String CLOSED_CALL_BACKID_SAVEANDPUBLISH = "publishapp";
    /**
     * 发布到报表中心回调
     */
    public static final String CALLBACK_KEY_PUBLISH_TO_RPTCENTER = "publishrpt";

    /**
     * 发布到工作台回调
     */
    public static final String CALLBACK_KEY_PUBLISH_TO_WORK = "publishwork";

    /**
     * Both collaborators are passed to the superclass; every method here reads and writes through
     * the plugin's view and model.
     */
    public ReportPublishService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
    }

    /**
     * Asks HRReportPublishMenuService whether the primary key of the record currently loaded in
     * the form is published.
     */
    public boolean isPublish() {
        return HRReportPublishMenuService.checkIsPublish(plugin.getView().getModel().getDataEntity().getPkValue());
    }

    /**
     * The report center offline runs first, so if it throws, the buttons and status stay
     * unchanged. After success the offline button is hidden, publishrptstatus becomes "B", and the
     * data-changed flag is cleared so the status change alone does not mark the form dirty.
     */
    private void rptCenterOffline(long rptManageId) throws Exception {
        RptCenterPublishService.offline(rptManageId);
        showPublishRptCenter(false);
        plugin.getView().getModel().setValue("publishrptstatus", "B");
        plugin.getView().getModel().setDataChanged(false);
        plugin.getView().showSuccessNotification(ResManager.loadKDString("下线成功。","ReportManageList_3", "hrmp-hrptmc-formplugin",new Object[0]));
    }

    /**
     * Dispatches on the operation key before the operation runs; most branches only open a dialog
     * or start a chained save, and only the report center and workbench offline branches may
     * cancel the operation.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
        String number = dataEntity.getString("number");
        String name = dataEntity.getString("name");
        long id = dataEntity.getLong("id");
        if ("saveandpublish".equals(operateKey)) {
            // 报表发布时，先弹出选择发布菜单
            HRReportPublishMenuService.showChooseMenuForm(plugin.getView(), plugin.getPluginName(), CLOSED_CALL_BACKID_SAVEANDPUBLISH, number, name, String.valueOf(id));
        } else if ("offline".equals(operateKey)) {
            // The app offline itself happens only if the user confirms, in confirmCallBack under
            // CALL_BACK_RPT_OFFLINE.
            plugin.getView().showConfirm(ResManager.loadKDString("当前报表已正式发布，下线后将导致用户无法查看，确认要下线吗？","ReportManageList_5","hrmp-hrptmc-formplugin",new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALL_BACK_RPT_OFFLINE, plugin));
        } else if("saveandpublishrpt".equals(operateKey)) {
            // The isPublishRpt flag travels on the save option; save() detects it afterwards and
            // invokes publishrpt, which opens the report center pop-up in the next branch.
            OperateOption saveOperate = OperateOption.create();
            saveOperate.setVariableValue("isPublishRpt", "true");
            saveOperate.setVariableValue("isshowmessage","false");
            plugin.getView().invokeOperation("save", saveOperate);
        } else if("publishrpt".equals(operateKey)) {
            ReportManagePopUtil.openPublishRptPop(plugin);
        } else if("offlinerpt".equals(operateKey)){
            long rptManageId = (Long) plugin.getView().getModel().getValue("id");
            // When user permissions exist, clearing them needs explicit consent, so the operation
            // is cancelled and the offline is redone from confirmCallBack; without permissions it
            // runs at once.
            if (ReportPermissionService.checkPermission(rptManageId)) {
                String tip = ResManager.loadKDString("报表已分配用户权限，下线后用户权限数据将清空，确定下线？","ReportManageList_16", "hrmp-hrptmc-formplugin",new Object[0]);
                plugin.getView().showConfirm(tip, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(CALL_BACK_RPT_CENTER_OFFLINE, plugin));
                args.setCancel(true);
            } else {
                try {
                    rptCenterOffline(rptManageId);
                } catch (Exception e) {
                    LOGGER.error("offline fail:", e);
                    args.setCancel(true);
                    args.setCancelMessage("offline fail");
                }
            }
        } else if ("saveandpublishwork".equals(operateKey)) {
            ReportManagePopUtil.openPublishWorkPop(plugin);
        }

        // This is a separate if rather than part of the chain above; the keys are distinct, so at
        // most one branch runs.
        if ("offlinework".equals(operateKey)) {
            // The current workbench report id comes from the cached ReportManageConfigInfo and is
            // parsed to a long; a report that is still referenced is refused and the operation is
            // cancelled.
            ReportManageConfigInfo reportManageConfigInfo=(ReportManageConfigInfo)this.getPageCache("reportManageConfigInfo",ReportManageConfigInfo.class);
            long rptManageId = (Long) plugin.getView().getModel().getValue("id");
            boolean referenced = WorkBenchService.checkWorkBenchReference4Offline(rptManageId,Long.parseLong(
                    reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
            if (referenced) {
                plugin.getView().showErrorNotification(ResManager.loadKDString("当前报表已被工作台引用，不允许下线。","ReportManageList_18","hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                RptEcsService.offlineWork(plugin);
            }
        }


    }

    /**
     * Finishing steps for the publish operations invoked from save(); nothing happens when the
     * operation result is not successful.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args){
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if ("publish".equals(operateKey)) {
            if (!args.getOperationResult().isSuccess()) {
                return;
            }
            RptEcsService.publishApp(plugin,args,operate);
        } else if ("publishwork".equals(operateKey)) {
            if (!args.getOperationResult().isSuccess()) {
                return;
            }
            RptEcsService.publishWork(plugin,args,operate);
        }
    }


    /**
     * Runs the deferred offline actions only when the result value equals MessageBoxResult.Yes;
     * any other answer leaves everything unchanged.
     */
    public void confirmCallBack(MessageBoxClosedEvent evt){
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        if (CALL_BACK_RPT_OFFLINE.equals(callBackId)) {
            if (result.getValue() == MessageBoxResult.Yes.getValue()) {
                RptEcsService.offlineApp(plugin);
            }
        } else if(CALL_BACK_RPT_CENTER_OFFLINE.equals(callBackId)) {
            if (result.getValue() == MessageBoxResult.Yes.getValue()) {
                try {
                    rptCenterOffline((Long) plugin.getView().getModel().getValue("id"));
                } catch (Exception e) {
                    // Unlike the direct path in beforeDoOperation, there is no operation to cancel
                    // here, so the failure is shown to the user as an error notification.
                    LOGGER.error("offline fail:", e);
                    plugin.getView().showErrorNotification(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns false and cancels the operation when checkBeforeSave reports a non-blank message for
     * the current id; a null or blank message lets the save go on.
     */
    public boolean checkGenMetaData(BeforeDoOperationEventArgs args){
        DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
        long id = dataEntity.getLong("id");
        String number = dataEntity.getString("number");
        String name = dataEntity.getString("name");
        HRReportPublishMenuService service = new HRReportPublishMenuService(number, name);
        String errMsg = service.checkBeforeSave(id);
        if(StringUtils.isNotBlank(errMsg)) {
            plugin.getView().showErrorNotification(errMsg);
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * Runs after a save and reads option variables set by whoever invoked it. tryGetVariableValue
     * tests only whether a variable exists, so any value, even "false", triggers its branch.
     */
    public void save(AfterDoOperationEventArgs args){
        FormOperate operate = (FormOperate)args.getSource();

        // Permission items are added only for plain saves, not for saves that are part of an app
        // or workbench publish.
        if(!operate.getOption().tryGetVariableValue("isPublish", new RefObject()) && !operate.getOption().tryGetVariableValue("isPublishWork", new RefObject())) {
            handlerPermissionItem(args);
        }
        // 发布到应用
        if(operate.getOption().tryGetVariableValue("isPublish", new RefObject())) {
            String publishParam = operate.getOption().getVariableValue("publishparam");
            // publishparam is the JSON written in closedCallBack from the menu-choice return data.
            // It is read back into a map, and the record id, as a string, is added before the
            // publish option is built.
            Map<String, Object> returnData = (Map)SerializationUtils.fromJsonString(publishParam, Map.class);
            returnData.put("rptManageId", plugin.getView().getModel().getDataEntity().getString("id"));
            OperateOption publishOperate = HRReportPublishMenuService.createPublishOperateOption(returnData);
            plugin.getView().invokeOperation("publish", publishOperate);
        }
        if(operate.getOption().tryGetVariableValue("isPublishRpt", new RefObject())) {
            OperateOption publishOperate = OperateOption.create();
            plugin.getView().invokeOperation("publishrpt", publishOperate);
        }
        // 发布到工作台
        if(operate.getOption().tryGetVariableValue("isPublishWork", new RefObject())) {
            // Copies the JSON list of application ids, together with the record's id, number and
            // name, onto the publishwork operation.
            OperateOption publishOperate = OperateOption.create();
            // 应用id集合
            publishOperate.setVariableValue("appid", operate.getOption().getVariableValue("appid"));
            publishOperate.setVariableValue("rptManageId", plugin.getView().getModel().getDataEntity().getString("id"));
            publishOperate.setVariableValue("number", plugin.getView().getModel().getDataEntity().getString("number"));
            publishOperate.setVariableValue("name", plugin.getView().getModel().getDataEntity().getString("name"));
            plugin.getView().invokeOperation("publishwork", publishOperate);
        }
    }


    /**
     * Receives pop-up results, dispatched by action id; a null or empty result means the pop-up
     * was dismissed, and nothing happens.
     */
    public void closedCallBack(ClosedCallBackEvent callBackEvent){
        String actionId = callBackEvent.getActionId();
        // 发布到应用
        if(actionId.equals(CLOSED_CALL_BACKID_SAVEANDPUBLISH)) {
            Map<String, Object> returnData = (Map)callBackEvent.getReturnData();
            if(returnData != null) {
                OperateOption saveOperate = OperateOption.create();
                saveOperate.setVariableValue("isChoosePublishMenu", "true");
                saveOperate.setVariableValue("isPublish", "true");
                saveOperate.setVariableValue("isshowmessage","false");
                saveOperate.setVariableValue("publishparam", SerializationUtils.toJsonString(returnData));
                plugin.getView().invokeOperation("save", saveOperate);
            }
        } else if (actionId.equals(CALLBACK_KEY_PUBLISH_TO_RPTCENTER)) {
            //发布到报表中心
            Boolean publish = (Boolean)callBackEvent.getReturnData();
            // Any non-null Boolean, true or false, switches the buttons to published, sets
            // publishrptstatus to "A" and clears the data-changed flag.
            if(null != publish){
                showPublishRptCenter(Boolean.TRUE);
                plugin.getView().getModel().setValue("publishrptstatus", "A");
                plugin.getView().getModel().setDataChanged(false);
                plugin.getView().showSuccessNotification(ResManager.loadKDString("发布成功。","HRReportPublishMenuService_3", "hrmp-hrptmc-business",new Object[0]));
            }
        } else if (CALLBACK_KEY_PUBLISH_TO_WORK.equals(actionId)) {
            //发布到工作台
            ListSelectedRowCollection rowCollection = (ListSelectedRowCollection)callBackEvent.getReturnData();
            if (rowCollection != null && rowCollection.size() > 0) {
                OperateOption saveOperate = OperateOption.create();
                saveOperate.setVariableValue("isPublishWork", "true");
                saveOperate.setVariableValue("isshowmessage","false");
                // The primary keys of the selected rows become a JSON list, so two selected rows
                // give a two-element array; this is stored as the appid string that save() copies
                // to publishwork.
                saveOperate.setVariableValue("appid", SerializationUtils.toJsonString(rowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList())));
                plugin.getView().invokeOperation("save", saveOperate);

            }
        }
    }



    /**
     * Uses only the first successful primary key; when the save succeeded for no record, nothing
     * is added.
     */
    private void handlerPermissionItem(AfterDoOperationEventArgs args) {
        List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
        if(successPkIds.size() > 0) {
            HRReportPublishMenuService.addDynamicFormControl((Long)successPkIds.get(0));
        }
    }

    /**
     * A null argument leaves that target's buttons untouched, so callers can refresh one target at
     * a time.
     */
    public void showPublishOrOffline(Boolean publishApp, Boolean publishRpt, Boolean publishWork) {

        if(null != publishApp) {
            showPublishApp(publishApp);
        }

        if (null != publishRpt) {
            showPublishRptCenter(publishRpt);
        }

        if (null != publishWork) {
            showPublishWork(publishWork);
        }
    }

    /**
     * true shows the offline button and hides the publish button, and false does the opposite, so
     * exactly one of the pair is visible.
     */
    private void showPublishApp(Boolean publishApp) {
        plugin.getView().setVisible(publishApp, new String[]{"offlineapp"});
        plugin.getView().setVisible(!publishApp, new String[]{"publishapp"});
    }

    /**
     * Same pairing for the report center: offlinerpt against saveandpublishrpt.
     */
    private void showPublishRptCenter(Boolean publishRpt) {
        plugin.getView().setVisible(publishRpt, new String[]{"offlinerpt"});
        plugin.getView().setVisible(!publishRpt, new String[]{"saveandpublishrpt"});
    }

    /**
     * Same pairing for the workbench: offlinework against saveandpublishwork.
     */
    private void showPublishWork(Boolean publishWork) {
        plugin.getView().setVisible(publishWork, new String[]{"offlinework"});
        plugin.getView().setVisible(!publishWork, new String[]{"saveandpublishwork"});
    }
}
