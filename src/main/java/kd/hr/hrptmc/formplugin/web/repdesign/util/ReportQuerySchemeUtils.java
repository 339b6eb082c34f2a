package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

/**
 * 报表查询方案：当前用户在报表上的方案（hrptmc_queryscheme）与共享方案的界面
 */
public class ReportQuerySchemeUtils {

    private static final ReportQuerySchemeUtils INSTANCE = new ReportQuerySchemeUtils();

    public static ReportQuerySchemeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 查询方案控件的数据：当前用户在报表（此发布类型）上的方案，querySchemes 为各方案的 id、名称、是否默认、是否共享与过滤值，
     * 报表已没有的过滤项的值去掉
     */
    public void getScheme(Map<String, Object> map, ReportManageConfigInfo reportManageConfigInfo, String publishType,
            List<FilterBo> filterBoList, IFormView view) {
        Set<String> fieldAliases = filterBoList.stream().map(FilterBo::getFieldAlias).collect(Collectors.toSet());
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("rptmanage", "=", reportManageConfigInfo.getId())).and(new QFilter("publishtype", "=", publishType));
        List<Map<String, Object>> schemes = new ArrayList<>();
        for (DynamicObject scheme : new HRBaseServiceHelper("hrptmc_queryscheme").query("id,name,isdefault,isshared,content", new QFilter[]{filter})) {
            List<QuerySchemeValueBo> values = SerializationUtils.fromJsonStringToList(scheme.getString("content"), QuerySchemeValueBo.class);
            values.removeIf(value -> !fieldAliases.contains(value.getQuerySchemeFieldBo().getFieldAlias()));
            Map<String, Object> schemeMap = new LinkedHashMap<>();
            schemeMap.put("id", scheme.getString("id"));
            schemeMap.put("name", scheme.getString("name"));
            schemeMap.put("isDefault", scheme.getBoolean("isdefault"));
            schemeMap.put("isShared", scheme.getBoolean("isshared"));
            schemeMap.put("querySchemeList", values);
            schemes.add(schemeMap);
        }
        map.put("querySchemes", schemes);
    }

    /**
     * 打开共享查询方案界面（方案 id 与报表 rptManageId），关闭后回到 "sharescheme"
     */
    public void openShareSchemeForm(AbstractFormPlugin plugin, Map<String, Object> dataMap) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_sharescheme");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("schemeId", String.valueOf(dataMap.get("id")));
        parameter.setCustomParam("rptManageId", String.valueOf(dataMap.get("rptManageId")));
        parameter.setCloseCallBack(new CloseCallBack(plugin, "sharescheme"));
        plugin.getView().showForm(parameter);
    }

    /**
     * 基础资料类字段（基础资料、行政组织、历史基础资料）的名称或编码按所选id过滤
     */
    public static boolean isBaseData(String complexType, String fieldAlias) {
        boolean baseDataType = FieldComplexType.BASE_DATA.getValue().equals(complexType) || FieldComplexType.ADMIN_ORG.getValue().equals(complexType)
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType);
        return baseDataType && (fieldAlias.endsWith(".name") || fieldAlias.endsWith(".number"));
    }
}
