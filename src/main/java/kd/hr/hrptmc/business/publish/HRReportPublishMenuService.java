/*
 * Publishes a report as an application menu page or to the workbench and takes it offline again,
 * tracking status fields on the report's hrptmc_reportmanage row. Instances check the report
 * number against existing form metadata; the static methods read their inputs from a FormOperate's
 * OperateOption, whose variables createPublishOperateOption builds from a map as Strings. Status
 * "A" marks published and "B" offline, each written by loading the row, setting one field and
 * updating it.
 */
package kd.hr.hrptmc.business.publish;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表发布为菜单：报表页面元数据的生成与发布状态
 */
public final class HRReportPublishMenuService {

    /**
     * Entity whose rows carry the publish status fields written here.
     */
    private static final String REPORT_MANAGE = "hrptmc_reportmanage";

    /**
     * Report number, which also serves as the form number of the generated page.
     */
    private final String number;

    private final String name;

    public HRReportPublishMenuService(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * 报表编码将作为页面编码：已被其他页面（非报表）的元数据占用时返回提示，否则返回null
     */
    public String checkNumberAndName() {
        // When any report already has this number, an existing form with that number counts as the
        // report's own page, so no message is returned.
        return usedByOtherPage(new HRBaseServiceHelper(REPORT_MANAGE).isExists(new QFilter[] {new QFilter("number", "=", number)}));
    }

    /**
     * 保存前校验：报表编码（页面编码）已被其他页面的元数据占用时返回提示，否则返回null
     */
    public String checkBeforeSave(long rptManageId) {
        DynamicObject report = new HRBaseServiceHelper(REPORT_MANAGE).queryOne(rptManageId);
        // True only when the saved report still carries the same number; a changed number or
        // missing row means an existing form with that number belongs to another page.
        return usedByOtherPage(report != null && number.equals(report.getString("number")));
    }

    /**
     * 编码的页面元数据不属于该报表时的提示，否则为null
     */
    private String usedByOtherPage(boolean isReportPage) {
        // Both conditions are needed: if no form uses the number, it is free regardless of the
        // reports.
        if (MetadataServiceHelper.existsFormMeta(number) && !isReportPage) {
            // Locale.ROOT keeps the number inserted unchanged into the localized message.
            return String.format(Locale.ROOT, ResManager.loadKDString("编码“%s”已被其他页面使用，请输入其他值。",
                    "HRReportPublishMenuService_0", "hrmp-hrptmc-business"), number);
        }
        return null;
    }

    /**
     * 打开选择发布菜单（hrptmc_bizmenutree），选定的菜单回到页面插件的 actionId 回调
     */
    public static void showChooseMenuForm(IFormView view, String pluginName, String actionId, String number, String name, String rptManageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_bizmenutree");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("number", number);
        parameter.setCustomParam("name", name);
        parameter.setCustomParam("rptManageId", rptManageId);
        // The chosen menu comes back through this callback, so pluginName and actionId must match
        // the caller's close handler.
        parameter.setCloseCallBack(new CloseCallBack(pluginName, actionId));
        view.showForm(parameter);
    }

    /**
     * 发布操作的参数：选定的菜单（应用、一二级菜单）与报表（rptManageId、number、name）
     */
    public static OperateOption createPublishOperateOption(Map<String, Object> publishParam) {
        OperateOption option = OperateOption.create();
        // Every value is stored as its String form, e.g. Long 100 becomes "100"; null stays null,
        // and the publish methods parse ids back with Long.parseLong.
        publishParam.forEach((key, value) -> option.setVariableValue(key, value == null ? null : String.valueOf(value)));
        return option;
    }

    /**
     * 发布到应用菜单：生成报表页面元数据，在选定的菜单下加菜单，报表发布状态为已发布；结果（页面编码、应用、上级菜单）放入 result
     *
     * @param context 调用方均不传（null）
     */
    public static boolean publishAppMeta(IFormView view, Object context, FormOperate operate, Map<String, Object> result) {
        OperateOption option = operate.getOption();
        String appId = option.getVariableValue("appid");
        String formNumber = option.getVariableValue("number");
        // A chosen second-level menu wins; otherwise the first-level menu becomes the parent.
        String parentMenuId = option.getVariableValue("menuid2") != null ? option.getVariableValue("menuid2") : option.getVariableValue("menuid");
        // Page metadata is saved before the menu entry that opens it, and the status is set only
        // after both calls return.
        MetadataServiceHelper.saveFormMeta(appId, formNumber, option.getVariableValue("name"));
        MetadataServiceHelper.saveAppMenu(appId, parentMenuId, formNumber, option.getVariableValue("name"));
        // rptManageId must be numeric text, or parseLong throws NumberFormatException before the
        // status is written.
        setStatus(Long.parseLong(option.getVariableValue("rptManageId")), "publishstatus", "A");
        result.put("formNumber", formNumber);
        result.put("appId", appId);
        result.put("parentMenuId", parentMenuId);
        // True whenever none of the calls above throws.
        return true;
    }

    /**
     * 发布到工作台：报表工作台发布状态为已发布，记下发布到的应用（appid，JSON列表）
     */
    public static boolean publishWorkMeta(IFormView view, Object context, FormOperate operate) {
        OperateOption option = operate.getOption();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(REPORT_MANAGE);
        // The report row must exist for the id; the appid variable is stored as is in workapps.
        DynamicObject report = helper.queryOne(Long.parseLong(option.getVariableValue("rptManageId")));
        report.set("publishworkstatus", "A");
        report.set("workapps", option.getVariableValue("appid"));
        helper.updateOne(report);
        return true;
    }

    /**
     * 从应用菜单下线：去掉报表页面元数据与菜单，发布状态为已下线
     */
    public static boolean offlineAppMeta(long rptManageId, String number) {
        // Deletes the form metadata by report number first, then marks the status as offline.
        MetadataServiceHelper.deleteFormMeta(number);
        setStatus(rptManageId, "publishstatus", "B");
        return true;
    }

    /**
     * 从工作台下线：工作台发布状态为已下线
     */
    public static boolean offlineWorkMeta(long rptManageId, String number) {
        // Only the workbench status field changes; page metadata is left as it is.
        setStatus(rptManageId, "publishworkstatus", "B");
        return true;
    }

    /**
     * Loads the row, sets one field and writes it back; the row for the id must exist.
     */
    private static void setStatus(long rptManageId, String statusField, String status) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(REPORT_MANAGE);
        DynamicObject report = helper.queryOne(rptManageId);
        report.set(statusField, status);
        helper.updateOne(report);
    }

    /**
     * 报表是否已生成页面元数据（已发布为菜单）
     */
    public static boolean checkIsPublish(Object rptManageId) {
        DynamicObject report = new HRBaseServiceHelper(REPORT_MANAGE).queryOne(rptManageId);
        // Metadata is checked by the report's current number, so a renamed report reads as
        // unpublished until a form exists under its new number.
        return report != null && MetadataServiceHelper.existsFormMeta(report.getString("number"));
    }

    /**
     * 按操作参数（appid、name、number）生成报表页面元数据，返回生成结果
     *
     * @param context 调用方均不传（null）
     */
    public static Map<String, Object> genDataMeta(IFormView view, Object context, FormOperate operate) {
        OperateOption option = operate.getOption();
        // Same metadata save as publishAppMeta, but with no menu entry and no status change.
        MetadataServiceHelper.saveFormMeta(option.getVariableValue("appid"), option.getVariableValue("number"), option.getVariableValue("name"));
        // The result echoes the three variables that were used.
        Map<String, Object> result = new HashMap<>(4);
        result.put("appid", option.getVariableValue("appid"));
        result.put("number", option.getVariableValue("number"));
        result.put("name", option.getVariableValue("name"));
        return result;
    }

    /**
     * 更新报表中心发布状态为已发布
     */
    public static void updateReportStatusPublished(long rptManageId) {
        // Third status field, kept separately from publishstatus and publishworkstatus.
        setStatus(rptManageId, "publishrptstatus", "A");
    }

    /**
     * 报表页面加上报表控件，记于跟踪报表的 dynamiccontrol
     */
    public static void addDynamicFormControl(Long rptManageId) {
        setDynamicFormControl(rptManageId, true);
    }

    /**
     * 报表页面去掉报表控件
     */
    public static void removeDynamicFormControl(Long rptManageId) {
        setDynamicFormControl(rptManageId, false);
    }

    /**
     * Stores the flag in dynamiccontrol; the row for the id must exist.
     */
    private static void setDynamicFormControl(Long rptManageId, boolean hasControl) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(REPORT_MANAGE);
        DynamicObject report = helper.queryOne(rptManageId);
        report.set("dynamiccontrol", hasControl);
        helper.updateOne(report);
    }
}
