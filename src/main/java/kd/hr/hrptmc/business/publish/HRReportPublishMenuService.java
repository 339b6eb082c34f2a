package kd.hr.hrptmc.business.publish;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表发布为菜单：报表页面元数据的生成与发布状态
 */
public final class HRReportPublishMenuService {

    private static final String REPORT_MANAGE = "hrptmc_reportmanage";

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
        boolean isReportNumber = new HRBaseServiceHelper(REPORT_MANAGE).isExists(new QFilter[] {new QFilter("number", "=", number)});
        if (MetadataServiceHelper.existsFormMeta(number) && !isReportNumber) {
            return String.format(Locale.ROOT, ResManager.loadKDString("编码“%s”已被其他页面使用，请输入其他值。",
                    "HRReportPublishMenuService_0", "hrmp-hrptmc-business"), number);
        }
        return null;
    }

    /**
     * 报表是否已生成页面元数据（已发布为菜单）
     */
    public static boolean checkIsPublish(Object rptManageId) {
        DynamicObject report = new HRBaseServiceHelper(REPORT_MANAGE).queryOne(rptManageId);
        return report != null && MetadataServiceHelper.existsFormMeta(report.getString("number"));
    }

    /**
     * 按操作参数（appid、name、number）生成报表页面元数据，返回生成结果
     *
     * @param context 调用方均不传（null）
     */
    public static Map<String, Object> genDataMeta(IFormView view, Object context, FormOperate operate) {
        OperateOption option = operate.getOption();
        MetadataServiceHelper.saveFormMeta(option.getVariableValue("appid"), option.getVariableValue("number"), option.getVariableValue("name"));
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
        HRBaseServiceHelper helper = new HRBaseServiceHelper(REPORT_MANAGE);
        DynamicObject report = helper.queryOne(rptManageId);
        report.set("publishrptstatus", "A");
        helper.updateOne(report);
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

    private static void setDynamicFormControl(Long rptManageId, boolean hasControl) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(REPORT_MANAGE);
        DynamicObject report = helper.queryOne(rptManageId);
        report.set("dynamiccontrol", hasControl);
        helper.updateOne(report);
    }
}
