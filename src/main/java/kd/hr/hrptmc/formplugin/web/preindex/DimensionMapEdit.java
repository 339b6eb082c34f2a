/*
 * Fills a dimension-mapping form for one preset formula from a JSON "dimMapBo" custom parameter
 * and keeps the report page's cached mappings in step with it. On creation, buildDimMap sets the
 * header fields, loads the preset's parameters from the hrptmc_preindex entity into the
 * "preindexparam" dropdown, and fills one entry row per dimension. While loading, it writes two
 * maps into the parent view's page cache: required parameters and parameter number to type, each
 * keyed by the formula's number prefix. createEntryRow and later edits look parameter types up in
 * that cache. Each change to "paramrule" or "preindexparam" writes the rows back into the report
 * page's worksheet mapping list.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;

/**
 * @Description 单个底表公式配置页面，维度编辑
 */
public final class DimensionMapEdit extends HRDataBaseEdit implements PresetIndexConstants {

    /**
     * Used only to log the parameter-type map built while loading the dropdown.
     */
    private static final Log LOGGER  = LogFactory.getLog(DimensionMapEdit.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    /**
     * Runs the whole initial load once the new data exists, so fields set here are not overwritten
     * by default data creation.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Locks on the class object, so buildDimMap calls from every form instance in this JVM run
        // one at a time.
        synchronized (DimensionMapEdit.class) {
            buildDimMap();
        }
    }

    /**
     * Fires for every field change, but only "paramrule" and "preindexparam" lead to any work in
     * the called method.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        //更新缓存的维度对应关系
        updateCacheDimMapAndParamType(propertyName);
    }

    /**
     * 构建维度对应关系
     */
    private void buildDimMap() {
        // The order of steps matters: the header values must be set before the dropdown is built,
        // and the dropdown must be built before the rows are created.
        IFormView view = this.getView();
        String dimMapBoStr = (String)view.getFormShowParameter().getCustomParam("dimMapBo");
        // With no "dimMapBo" parameter the form stays blank, and neither cache is touched.
        if (HRStringUtils.isEmpty(dimMapBoStr)) {
            return;
        }
        DimMapBo dimMapBo = (DimMapBo) SerializationUtils.fromJsonString(dimMapBoStr, DimMapBo.class);
        //页面公式预设Id:
        Long preIndexId = dimMapBo.getPreIndexId();
        //公式模板中的前缀(所选公式的编码前缀)
        String currPreIndexNumber = dimMapBo.getPreIndexNumber();
        //原始底表页面Id
        String reportPageId = dimMapBo.getReportPageId();
        //底表管理Id
        Long reportId = dimMapBo.getReportId();
        //单个维度对应关系
        List<DimMapEntryBo> dimMapEntryBos = dimMapBo.getDimMapEntryBos();

        // "preindex" must be set before getPreIndexParam, which reads "preindex.getway" from this
        // entity, and "preindexnumber" must be set before getParamNumberAndType, which builds its
        // cache key from it.
        this.getModel().setValue("report", reportId);
        this.getModel().setValue("preindexnumber", currPreIndexNumber);
        this.getModel().setValue("preindex", preIndexId);
        //  设置预设参数下拉框
        ComboEdit preParamCombo = (ComboEdit)this.getView().getControl("preindexparam");
        // Fills the parent-cache type map that createEntryRow reads below, so the dropdown must be
        // built first.
        List<ComboItem> preIndexParams = getPreIndexParam(preIndexId, currPreIndexNumber);
        preParamCombo.setComboItems(preIndexParams);
        //entryRow赋值
        createEntryRow(view, dimMapEntryBos);
        // Refreshes the entry grid so the rows filled through the model appear.
        view.updateView("entryentity");
        // 更新缓存
        updateCacheDimMap(reportPageId);
        updateTempCacheDimMap(reportPageId);
    }

    /**
     * 获取预设参数
     * @param preIndexId 公式预设id
     * @param currPreIndexNumber 公式编码前缀
     */
    private List<ComboItem> getPreIndexParam(Long preIndexId, String currPreIndexNumber) {
        // 查询页面预设实体的参数明细
        String preIndexFrom = getModel().getDataEntity().getString("preindex.getway");
        String selectProperties = "id, entryentity_param, entryentity_param.selparam, entryentity_param.paramname, entryentity_param.selparam.type, entryentity_param.isrequired";
        // "10" means the parameters come from the service entry "entryentity_param"; any other way
        // value makes the loop read the column entry "entryentity_col" with the column field
        // names.
        boolean isFromService = "10".equals(preIndexFrom);
        if (isFromService) { //服务所选参数
            selectProperties = "id, entryentity_param, entryentity_param.selparam, entryentity_param.paramname, entryentity_param.selparam.type, entryentity_param.isrequired";
        } else if ("20".equals(preIndexFrom)) { //表单域所选参数
            selectProperties = "id, entryentity_col, entryentity_col.colnumber, entryentity_col.colname, entryentity_col.coltype, entryentity_col.isrequired1";
        }
        HRBaseServiceHelper preIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        DynamicObject preIndexDy = preIndexHelper.queryOne(selectProperties,
            new QFilter[] {new QFilter("id", "=", preIndexId)});
        DynamicObjectCollection preIndexEntries;
        if (isFromService) {
            preIndexEntries = preIndexDy.getDynamicObjectCollection("entryentity_param");
        } else {
            preIndexEntries = preIndexDy.getDynamicObjectCollection("entryentity_col");
        }
        List<ComboItem> comboItems = new ArrayList<>(preIndexEntries.size());
        IFormView parentView = this.getView().getParentView();
        //父页面缓存的必选参数: 参数编号 -> 参数名称
        String cacheStr = parentView.getPageCache().get("requiredParamMap" + currPreIndexNumber);
        Map<String, String> requiredParamMap;
        if (StringUtils.isEmpty(cacheStr)) {
            requiredParamMap = Maps.newHashMapWithExpectedSize(16);
        } else {
            // Existing entries are loaded and then added to, so parameter numbers from earlier
            // loads stay in the map even if the preset no longer marks them required.
            requiredParamMap = (Map<String, String>)SerializationUtils.fromJsonString(cacheStr, Map.class);
        }
        //key预设参数编号 -> 参数的类型
        Map<String, String> paramNumberAndType = getParamNumberAndType();
        // 构建预设参数的下拉框集合
        for (DynamicObject preIndexEntry : preIndexEntries) {
            ComboItem item = new ComboItem();
            // Each row's field names depend on the source: for example, number comes from
            // "selparam.number" for the service source and from "colnumber" for the column source.
            String paramNumKey = isFromService? "selparam.number": "colnumber";
            String paramNumber = preIndexEntry.getString(paramNumKey);
            String paramNameKey = isFromService? "paramname" : "colname";
            String paramName = preIndexEntry.getString(paramNameKey);
            String paramTypeKey = isFromService? "selparam.type" : "coltype";
            String paramType = preIndexEntry.getString(paramTypeKey);
            item.setValue(paramNumber);
            paramNumberAndType.put(paramNumber, paramType);
            String isRequiredKey = isFromService? "isrequired" : "isrequired1";
            boolean isRequired = preIndexEntry.getBoolean(isRequiredKey);

            if (isRequired) {
                requiredParamMap.put(paramNumber, paramName);
                // A required parameter's caption gets a localized suffix; for example, a parameter
                // named "Start" shows as "Start" followed by the "(必选)" text.
                String requiredText = ResManager.loadKDString("(必选)", "DimensionMapEdit_0", "hrmp-hrptmc-formplugin", new Object[0]);
                item.setCaption(new LocaleString(paramName + requiredText));
            } else {
                item.setCaption(new LocaleString(paramName));
            }
            comboItems.add(item);
        }
        // Both maps are written back to the parent view so other pages and later events see the
        // same required set and types.
        parentView.getPageCache().put("requiredParamMap" + currPreIndexNumber, SerializationUtils.toJsonString(requiredParamMap));
        parentView.getPageCache().put("paramNumberAndType" + currPreIndexNumber, SerializationUtils.toJsonString(paramNumberAndType));
        LOGGER.info("DimensionMapEdit--requiredParamMap-{}:::{}", getModel().getValue("preindexnumber"), paramNumberAndType);
        return comboItems;
    }

    /**
     * 更新底表页面缓存中当前公式的维度对应关系
     * @param reportPageId 底表编辑页面id
     */
    private void updateCacheDimMap(String reportPageId) {
        // The report edit page is found by its page id from the parameter, and its worksheet list
        // is read and written through PreIndexPageUtil.
        IFormView mainView = this.getView().getView(reportPageId);
        DynamicObject currDimMap = this.getModel().getDataEntity(true);

        List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(mainView);
        boolean addFlag = false;
        // An empty list always gets the current formula appended.
        if (dimMaps.isEmpty()) {
            addFlag = true;
        } else if (!CollectionUtils.isEmpty(dimMaps)) {
            for (int i = 0; i < dimMaps.size(); i++) {
                DimMapBo dimMapBo = dimMaps.get(i);
                String cachePreIndexNumber = dimMapBo.getPreIndexNumber();
                String currPreIndexNumber = currDimMap.getString("preindexnumber");
                // A match means the formula already has an entry in the list, so only its rows are
                // replaced; the matching entry keeps its other fields.
                if (StringUtils.equals(cachePreIndexNumber, currPreIndexNumber)) {
                    DynamicObjectCollection currDimMapEntry = currDimMap.getDynamicObjectCollection("entryentity");
                    dimMapBo.setDimMapEntryBos(PreIndexPageUtil.transferToDimMapEntry(currDimMapEntry));
                    break;
                }
                // Set only when the last element is reached without a match. For example, with the
                // list [A, B] and current formula C, the loop reaches i = 1 without a break, so C
                // is appended to give [A, B, C]; with current formula B, the rows replace B's at i
                // = 1 and the loop breaks.
                if (i + 1 == dimMaps.size()) {
                    //说明list中没有当前公式编码，需要新增
                    addFlag = true;
                }
            }
        } else {
            addFlag = true;
        }
        if (addFlag) {
            //新增当前公式的维度对应关系
            dimMaps.add(PreIndexPageUtil.transferToDimMapBo(currDimMap));
        }
        //维度对应关系更新到缓存中
        PreIndexPageUtil.updateCurrentWorkSheetDimMaps(mainView, dimMaps);

    }

    /**
     * 加载dimMapEntryBos创建行数
     * @param view 当前页面
     * @param dimMapEntryBos 实体列表
     */
    private void createEntryRow(IFormView view, List<DimMapEntryBo> dimMapEntryBos) {
        // Row indexes match list positions, because all rows are created in one batch before the
        // loop fills them by index.
        IDataModel model = this.getModel();
        this.getModel().batchCreateNewEntryRow("entryentity", dimMapEntryBos.size());
        for (int idx = 0; idx < dimMapEntryBos.size(); idx++) {
            DimMapEntryBo dimMapEntryBo = dimMapEntryBos.get(idx);
            String fieldAlias = dimMapEntryBo.getDimNumber();
            model.setValue("dimnumber", fieldAlias, idx);
            if (null != dimMapEntryBo.getDim()) {
                model.setValue("dim", dimMapEntryBo.getDim(), idx);
            } else {
                model.setValue("dim", dimMapEntryBo.getOriginalDim(), idx);
            }
            String dimType = dimMapEntryBo.getDimType();
            // An alias with "!" carries a split rule, and the text after the first "!", cut at
            // "δ", names it; for example, "a!bδc" gives "b". Aliases without "!" keep the type
            // from the parameter.
            if (fieldAlias.contains("!")) {//有取值字段名和拆分规则
                String splitDateType = fieldAlias.split("!")[1];
                if (splitDateType.contains("δ")) {
                    splitDateType = splitDateType.split("δ")[0];
                }
                SplitDateTypeEnum splitDateTypeEnum = SplitDateTypeEnum.getEnum(splitDateType);
                // Only these seven split types make the dimension a datetime; any other split type
                // makes it a string.
                if (splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR_MONTH_DAY
                    || splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR_MONTH
                    || splitDateTypeEnum == SplitDateTypeEnum.SN_YEAR_MONTH
                    || splitDateTypeEnum == SplitDateTypeEnum.SN_YEAR_QUARTER
                    || splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR_QUARTER
                    || splitDateTypeEnum == SplitDateTypeEnum.SN_YEAR
                    || splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR) {
                    dimType = DataTypeEnum.DATETIME.getDataTypeKey();
                    //如果有取值字段名和拆分类型,但是不是以上需要转换的拆分类型,转为String
                } else {
                    dimType = DataTypeEnum.STRING.getDataTypeKey();
                }
            }
            model.setValue("dimtype", dimType, idx);
            model.setValue("dimfrom", dimMapEntryBo.getDimFrom(), idx);
            model.setValue("dimrealfrom", dimMapEntryBo.getDimRealFrom(), idx);
            // Only date and date-range dimensions keep a parameter rule; the other rows show "-"
            // and the rule cell is locked.
            if ("datetime".equals(dimType) || "datescope".equals(dimType)) {
                model.setValue("paramrule", dimMapEntryBo.getParamRule(), idx);
            } else {
                model.setValue("paramrule", "-", idx);
                view.setEnable(Boolean.FALSE, idx, new String[] {"paramrule"});
            }
            model.setValue("preindexparam", dimMapEntryBo.getPreIndexParam(), idx);
            // Reads the map that getPreIndexParam cached for this formula, so a parameter number
            // missing from it leaves "paramtype" null.
            Map<String, String> paramNumberAndType = getParamNumberAndType();
            //根据传递的参数number,去对应map中找类型
            String paramType = paramNumberAndType.get(dimMapEntryBo.getPreIndexParam());
            model.setValue("paramtype", paramType, idx);

            // The dimension type is made to follow the parameter: a range parameter turns a
            // datetime dimension into "datescope", and a datetime parameter turns a "datescope"
            // dimension into "datetime".
            if ("datescope".equals(paramType) && "datetime".equals(dimType)) {
                //参数区间并且维度类型为日期/日期时间
                dimType = "datescope";
                model.setValue("dimtype", dimType, idx);
            } else if ("datetime".equals(paramType) && "datescope".equals(dimType)) {
                //参数日期且维度类型为日期区间
                dimType = "datetime";
                model.setValue("dimtype", dimType, idx);
            }
            if ("datescope".equals(paramType)) {
                model.setValue("paramrule", "-", idx);
                view.setEnable(Boolean.FALSE, idx, new String[] {"paramrule"});
            }
        }
    }

    /**
     * 更新缓存的维度对应关系
     * @param propertyName 字段名
     */
    private void updateCacheDimMapAndParamType(String propertyName) {
        String jsonString = (String)this.getView().getFormShowParameter().getCustomParam("dimMapBo");
        DimMapBo dimMapBo = (DimMapBo) SerializationUtils.fromJsonString(jsonString, DimMapBo.class);
        // Returns without touching any cache when the form was opened without a usable "dimMapBo"
        // parameter.
        if (null == dimMapBo) {
            return;
        }
        String reportPageId = dimMapBo.getReportPageId();
        // A rule edit changes no types, so it only pushes the rows to the report page cache.
        if ("paramrule".equals(propertyName)) {
            updateCacheDimMap(reportPageId);
        } else if ("preindexparam".equals(propertyName)) {
            // Takes the types from the parent cache; this event does not rebuild the map.
            Map<String, String> paramNumberAndType = getParamNumberAndType();//修改前的缓存
            IDataModel model = this.getModel();
            IFormView view = getView();
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            // Every row is recomputed, not only the edited one, using the same type rules as
            // createEntryRow.
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = (DynamicObject)entryEntity.get(i);
                String preIndexParam = entry.getString("preindexparam");
                String paramType = paramNumberAndType.get(preIndexParam);
                model.setValue("paramtype", paramType, i);
                String currentDimType = entry.getString("dimtype");
                if ("datescope".equals(paramType) && "datetime".equals(currentDimType)) {
                    //参数区间并且维度类型为日期/日期时间
                    model.setValue("dimtype", "datescope", i);
                } else if ("datetime".equals(paramType) && "datescope".equals(currentDimType)) {
                    //参数日期且维度类型为日期区间
                    model.setValue("dimtype", "datetime", i);
                }
                // Reads "dimtype" again from the row after the adjustment above, then locks the
                // rule for non-date dimensions; unlike createEntryRow, it leaves the rule value as
                // it is.
                if (!"datetime".equals(entry.getString("dimtype")) && !"datescope".equals(entry.getString("dimtype"))) {
                    view.setEnable(Boolean.FALSE, i, new String[] {"paramrule"});
                }

                if ("datescope".equals(paramType)) {
                    model.setValue("paramrule", "-", i);
                    view.setEnable(Boolean.FALSE, i, new String[] {"paramrule"});
                }
            }
            // Pushes the rows to the report page only after all types and rules are updated.
            updateCacheDimMap(reportPageId);
        }
    }

    /**
     * 获取页面缓存的 参数Number -> 参数类型
     * map: 参数编号 -> 参数类型
     */
    private Map<String, String> getParamNumberAndType() {
        // The map lives in the parent view's cache under the formula number read from this model,
        // so it is empty until "preindexnumber" is set.
        IPageCache parentPageCache = this.getView().getParentView().getPageCache();
        String preIndexNumber = this.getModel().getDataEntity().getString("preindexnumber");
        String paramTypeMapCacheStr = parentPageCache.get("paramNumberAndType" + preIndexNumber);
        Map<String, String> paramNumberAndType;
        // Only a missing entry gives a new empty map. The returned map is a fresh object, so
        // changes reach the cache only when getPreIndexParam writes it back.
        if (null == paramTypeMapCacheStr) {
            paramNumberAndType = new HashMap<>(16);
        } else {
            paramNumberAndType = (Map<String, String>)SerializationUtils.fromJsonString(paramTypeMapCacheStr, Map.class);
        }
        return paramNumberAndType;
    }

    /**
     * 将底表页面的维度对应关系缓存到父页面
     * @param reportPageId 底表编辑页面Id
     */
    private void updateTempCacheDimMap(String reportPageId) {
        //父页面
        IFormView parentView = this.getView().getParentView();
        // Runs only from buildDimMap, so later edits update the report page but not this temporary
        // copy.
        IFormView reportManageView = this.getView().getView(reportPageId);
        List<DimMapBo> curDimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(reportManageView);//维度映射关系
        // An empty list leaves any earlier "preindex_dimmap_temp" value in the parent cache
        // unchanged.
        if (curDimMaps.isEmpty()) {
            return;
        }
        parentView.getPageCache().put("preindex_dimmap_temp", SerializationUtils.toJsonString(curDimMaps));
    }

}
