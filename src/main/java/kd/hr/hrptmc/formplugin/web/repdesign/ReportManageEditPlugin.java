/*
 * The report designer page (hrptmc_reportmanage). On opening it loads the report configuration
 * into the page cache: a stored report from its record, a new one from the header that the new
 * report dialog returned ("billHeadInfo"), and a copy from the source report's configuration with
 * its ids cleared. It sends the configuration to the designer's custom control and then routes the
 * control's events to ReportOptService, closed callbacks to ReportCallBackService and the publish
 * service, the chart-type confirm to ReportConfigService, and the publish and offline operations
 * to ReportPublishService. "save" stores the configuration through the report's save operation,
 * asking first when the display scheme change affects users' schemes. "preview" opens the report
 * as it is designed (the cached configuration and report mark) on the preview page.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCallBackService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportConfigService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportOptService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportPublishService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.DisplaySchemeUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportCopyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * 报表设计页面插件
 */
public class ReportManageEditPlugin extends HRDataBaseEdit implements ReportManageConstants {

    /**
     * The key for the designed configuration. It is kept in the page cache and also passed as a
     * save option variable.
     */
    private static final String REPORT_MANAGE_CONFIG_INFO = "reportManageConfigInfo";

    /**
     * 报表标记弹窗设置的、未保存的报表标记
     */
    private static final String REPORT_MARK_INFO = "reportMarkInfo";

    /**
     * The prefix of the chart-type confirm id. The rest of the id is the chart type handed to
     * changePageChartType.
     */
    private static final String CONFIRM_CHANGE_CHART_TYPE = "isChangeChartType_";

    /**
     * The confirm id for the question asked when a save would change users' display schemes.
     */
    private static final String CONFIRM_DISPLAY_SCHEME_CHANGE = "saveDisplaySchemeChange";

    /**
     * 保存参数：已确认显示方案的变更
     */
    private static final String DISPLAY_SCHEME_CONFIRMED = "displaySchemeConfirmed";

    /**
     * 待确认的保存参数（如发布），确认后随保存带上
     */
    private static final String SAVE_OPTION = "saveOption";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        ReportManageConfigInfo reportManageConfigInfo;
        Object billHead = getView().getFormShowParameter().getCustomParam("billHeadInfo");
        // With no header passed, the page shows an existing record, and the configuration is built
        // from its id and its analysis object id.
        if (billHead == null) {
            reportManageConfigInfo = ReportManageUtil.genRptMngCfgInfo(getRptManageId(), getModel().getDataEntity().getLong("anobjid"));
        } else {
            ReportBillHeadInfo reportBillHeadInfo = SerializationUtils.fromJsonString(billHead.toString(), ReportBillHeadInfo.class);
            // Copies the header fields from the new report dialog into the model.
            getModel().setValue("number", reportBillHeadInfo.getNumber());
            getModel().setValue("name", reportBillHeadInfo.getName());
            getModel().setValue("createorg", reportBillHeadInfo.getCreateOrgId());
            getModel().setValue("cloud", reportBillHeadInfo.getCloudId());
            getModel().setValue("anobjid", reportBillHeadInfo.getAnObjId());
            getModel().setValue("description", reportBillHeadInfo.getDescription());
            // Without a source report, the configuration is empty with id 0 for the chosen
            // analysis object. With a source report, the source's configuration is loaded for the
            // new analysis object and its ids are then cleared.
            if (reportBillHeadInfo.getSrcRptId() == null) {
                reportManageConfigInfo = ReportManageUtil.genEmptyRptMngCfgInfo(0L, reportBillHeadInfo.getAnObjId());
            } else {
                reportManageConfigInfo = ReportManageUtil.genRptMngCfgInfo(reportBillHeadInfo.getSrcRptId(), reportBillHeadInfo.getAnObjId());
                ReportCopyUtils.clearId(reportManageConfigInfo);
            }
        }
        // a stored report's sheets come unmarked: the designer opens on the first
        if (!reportManageConfigInfo.getWorkRpt().isEmpty() && WorkRptUtil.getCurWorkRptInfo(reportManageConfigInfo.getWorkRpt()) == null) {
            WorkRptUtil.switchWorkRpt(reportManageConfigInfo, 0);
        }
        // The configuration must be in the page cache before later events run, because save,
        // preview and the post-save step all load it from there rather than rebuilding it.
        getCacheService().putPageCache(REPORT_MANAGE_CONFIG_INFO, reportManageConfigInfo);
        // The publish or offline buttons follow three status fields. Each flag is true when its
        // field equals "A".
        new ReportPublishService(this, getCacheService()).showPublishOrOffline("A".equals(getModel().getValue("publishstatus")),
                "A".equals(getModel().getValue("publishrptstatus")), "A".equals(getModel().getValue("publishworkstatus")));
        // Marks the model as unchanged, so the header values set above do not make a freshly
        // opened page look edited.
        getModel().setDataChanged(false);
        // Sends the form status and the configuration to the designer control as its init data.
        new ReportService(this, getCacheService()).invokeControl(
                new InitCallBackInfo(getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo));
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        // issyspreset is cast from the model to Boolean. The option service receives the report
        // id, that flag, this plugin and a cache service.
        new ReportOptService(getRptManageId(), (Boolean) getModel().getValue("issyspreset"), this, getCacheService()).customEvent(args);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Every closed callback is passed to both services, the callback service first.
        new ReportCallBackService(this, getCacheService()).closedCallBack(evt);
        new ReportPublishService(this, getCacheService()).closedCallBack(evt);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // Any result other than Yes, Cancel included, counts as a refusal.
        boolean isYes = evt.getResult() == MessageBoxResult.Yes;
        if (callBackId.startsWith(CONFIRM_CHANGE_CHART_TYPE)) {
            if (isYes) {
                // The chart type is the text after the prefix. For example,
                // "isChangeChartType_bar" gives "bar".
                new ReportConfigService(this, getCacheService()).changePageChartType(callBackId.substring(CONFIRM_CHANGE_CHART_TYPE.length()));
            }
        } else if (CONFIRM_DISPLAY_SCHEME_CHANGE.equals(callBackId)) {
            if (isYes) {
                // Runs save again with the option variables stashed when the confirm was raised,
                // plus the confirmed flag, so beforeDoOperation skips the scheme check on this
                // pass.
                OperateOption option = OperateOption.create();
                ((Map<String, String>) SerializationUtils.fromJsonString(getPageCache().get(SAVE_OPTION), Map.class)).forEach(option::setVariableValue);
                option.setVariableValue(DISPLAY_SCHEME_CONFIRMED, "true");
                getView().invokeOperation("save", option);
            }
        } else {
            // All other confirm ids go to the publish service.
            new ReportPublishService(this, getCacheService()).confirmCallBack(evt);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        ReportPublishService publishService = new ReportPublishService(this, getCacheService());
        // Operations other than save are left entirely to the publish service.
        if (!"save".equals(operate.getOperateKey())) {
            publishService.beforeDoOperation(args);
            return;
        }
        ReportManageConfigInfo reportManageConfigInfo = getCacheService().getPageCache(REPORT_MANAGE_CONFIG_INFO, ReportManageConfigInfo.class);
        // The check is skipped when the save carries the confirmed flag, or when the id is 0,
        // where there is no stored configuration to compare against.
        if (!operate.getOption().tryGetVariableValue(DISPLAY_SCHEME_CONFIRMED, new RefObject<String>()) && getRptManageId() != 0L) {
            Map<String, String> result = new HashMap<>(2);
            // Compares the stored configuration, rebuilt from its record, with the cached one. The
            // result map receives isChange and msg.
            DisplaySchemeUtil.checkDpySchChange(ReportManageUtil.genRptMngCfgInfo(getRptManageId(), getModel().getDataEntity().getLong("anobjid")),
                    reportManageConfigInfo, result);
            if ("true".equals(result.get("isChange"))) {
                // Stashes this save's option variables, such as a publish flag, so the confirmed
                // save can repeat them. This save is then cancelled.
                getPageCache().put(SAVE_OPTION, SerializationUtils.toJsonString(operate.getOption().getVariables()));
                getView().showConfirm(result.get("msg"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_DISPLAY_SCHEME_CHANGE, this));
                args.setCancel(true);
                return;
            }
        }
        // Only when checkGenMetaData returns true are the data filter and drilling copied into the
        // model, and the configuration and report mark attached as option variables for the save.
        if (publishService.checkGenMetaData(args)) {
            getModel().setValue("datafilter", reportManageConfigInfo.getDataFilter());
            // Drilling is stored as JSON, or as null when the configuration has none.
            getModel().setValue("drillingdrl", reportManageConfigInfo.getDrillingDrl() == null ? null
                    : SerializationUtils.toJsonString(reportManageConfigInfo.getDrillingDrl()));
            operate.getOption().setVariableValue(REPORT_MANAGE_CONFIG_INFO, SerializationUtils.toJsonString(reportManageConfigInfo));
            // The report mark is taken straight from the page cache and is null if the mark dialog
            // set none.
            operate.getOption().setVariableValue(REPORT_MARK_INFO, getPageCache().get(REPORT_MARK_INFO));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Preview opens from the cached configuration and mark, so unsaved edits are shown. The
        // publish service is not involved.
        if ("preview".equals(args.getOperateKey())) {
            ReportManagePopUtil.openPreViewPage(this, getCacheService().getPageCache(REPORT_MANAGE_CONFIG_INFO), getPageCache().get(REPORT_MARK_INFO));
            return;
        }
        ReportPublishService publishService = new ReportPublishService(this, getCacheService());
        if (!"save".equals(args.getOperateKey())) {
            publishService.afterDoOperation(args);
            return;
        }
        // After a successful save, the cached configuration takes the record's id before the
        // publish service acts. For a report saved for the first time, this replaces the id 0 it
        // had.
        if (args.getOperationResult().isSuccess()) {
            ReportManageConfigInfo reportManageConfigInfo = getCacheService().getPageCache(REPORT_MANAGE_CONFIG_INFO, ReportManageConfigInfo.class);
            reportManageConfigInfo.setId(getRptManageId());
            getCacheService().putPageCache(REPORT_MANAGE_CONFIG_INFO, reportManageConfigInfo);
            publishService.save(args);
        }
    }

    private long getRptManageId() {
        // Stays 0 until the record has been saved, which the display scheme check relies on.
        return getModel().getDataEntity().getLong("id");
    }

    private ReportCacheService getCacheService() {
        // A new cache service on each call, keyed by the current id, so after the first save it
        // follows the new id.
        return new ReportCacheService(getRptManageId(), this);
    }
}
