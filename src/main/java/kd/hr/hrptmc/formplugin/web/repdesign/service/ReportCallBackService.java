/*
 * Handles the results that child pages return when they close over the report design page, and
 * picks a branch by the callback's action id. Most branches read a cached object with a default,
 * change it with the returned JSON or object, write it back with putPageCache and then push a
 * payload to the front-end control through invokeControl. Row and column field edits share one
 * helper that swaps the cached field whose alias matches. Sort callbacks also update the legend or
 * advanced-sort settings in the report config, and fall back to the "fieldInfoBeforeSort" snapshot
 * when the user cancels. An action id ending in "row" or "column" picks that area, and any other
 * id maps to "legend".
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.repdesign.enums.RowOrColOperateEnum;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ChartNotesInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.opt.DataFilterCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.PreIdxOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDispScmCallBackInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;
import kd.hr.hrptmc.formplugin.web.filesource.ReportFileSourceCustomSortHandler;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.IF7Control;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ChartTopNUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptStyleFormulaUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SummaryAlgorithmUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;

/**
 * Works on page state only through the inherited getPageCache, putPageCache and invokeControl
 * helpers, so each branch writes changed objects back under the same cache key it read them from.
 */
public class ReportCallBackService extends ReportService implements IF7Control{

    private static final Log LOGGER = LogFactory.getLog(ReportCallBackService.class);

	
	/**
	 * Built from the same plugin and used only by the preset-index branch, which returns the
	 * analysis object detail with the chosen preset indexes added.
	 */
	private final PreIndexReportPageHandler preIndexHandler;
	
	 public ReportCallBackService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        preIndexHandler = new PreIndexReportPageHandler(plugin);
	 }
	
	 /**
	  * Tests branches in order and runs only the first match; ids that match no branch are
	  * ignored, and most branches return early when the child page returned nothing.
	  */
	 public void closedCallBack(ClosedCallBackEvent callBackEvent) {
		 String actionId = callBackEvent.getActionId();
		 // Sends the raw returned JSON to the control before the cache update, then copies the new
		 // filter alias onto every cached filter with the same field alias, since the loop has no
		 // break.
		 if("setFilterDisplayName".equals(actionId)){
			 if(callBackEvent.getReturnData()==null){
				 return;
			 }
			 String fieldInfoStr = (String) callBackEvent.getReturnData();
			 invokeControl(fieldInfoStr);
			 FilterDataBo filterDataBo = SerializationUtils.fromJsonString(fieldInfoStr,FilterDataBo.class);
			 ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo",ReportManageConfigInfo.class,new ReportManageConfigInfo());
			 List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
			 for(FilterBo filterBo : filterBoList) {
				 if(HRStringUtils.equals(filterBo.getFieldAlias(), filterDataBo.getData().getFieldAlias())) {
					 filterBo.setFilterAlias(filterDataBo.getData().getFilterAlias());
				 }
			 }
			 putPageCache("reportManageConfigInfo", rptManageConfigInfo);
		 }else if(actionId.startsWith("setdisplayname")){
			 if(callBackEvent.getReturnData()==null){
				 return;
			 }
			 String fieldInfoStr = (String) callBackEvent.getReturnData();
			 updateRptDisplayScheme(getOperateArea(actionId),fieldInfoStr);
			 updateFieldCacheAndInvoke(RowOrColOperateEnum.SETDISPLAYNAME.getOperate(),getOperateArea(actionId),fieldInfoStr);
		 }else if(actionId.startsWith("setdataformat")){
			 if(callBackEvent.getReturnData()==null){
				 return;
			 }
			 String fieldInfoStr = (String) callBackEvent.getReturnData();
			 updateFieldCacheAndInvoke(RowOrColOperateEnum.SETDATAFORMAT.getOperate(),getOperateArea(actionId),fieldInfoStr);
		 }else if("setdisplaymode".equals(actionId)){
			 if(callBackEvent.getReturnData()==null){
				 return;
			 }
			 String fieldInfoStr = (String) callBackEvent.getReturnData();
			 updateFieldCacheAndInvoke(RowOrColOperateEnum.SETDISPLAYMODE.getOperate(),"row",fieldInfoStr);
		 }else if("filterConfig".equals(actionId)){
             String returnData = (String) callBackEvent.getReturnData();
             if (returnData == null) {
				 return;
			 }
			 invokeControl(returnData);
			 List<FilterBo> filterBoList = (List<FilterBo>) getPageCache("filter",FilterBo.class);
			 FilterDataBo filterDataBo = SerializationUtils.fromJsonString(returnData,FilterDataBo.class);
			 ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo",ReportManageConfigInfo.class,new ReportManageConfigInfo());
			 List<QueryFieldBo> queryFields = rptManageConfigInfo.getAssignObj().getQueryFields();
			 // 设置时区信息
			 DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(filterDataBo.getData(), queryFields);
			 // Replaces every cached filter with a matching field alias with the returned filter;
			 // if none matches, the list is written back unchanged and nothing is added.
			 for(int i=0; i<filterBoList.size(); i++) {
				 if(filterBoList.get(i).getFieldAlias().equals(filterDataBo.getData().getFieldAlias())){
					 filterBoList.set(i,filterDataBo.getData());
				 }
			 }
			 putPageCache("filter",filterBoList);
		 }else if(actionId.startsWith(IdxOptInfo.OPERATE_TYPE_CALC_IDX)){
			 String rptCalFieldBosStr = (String) callBackEvent.getReturnData();
			 if (StringUtils.isEmpty(rptCalFieldBosStr)) {
				 return;
			 }
			 List<CalculateFieldBo> rptCalFieldBos = SerializationUtils.fromJsonStringToList(rptCalFieldBosStr,CalculateFieldBo.class);
			 AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo",AnObjDetailInfo.class,new AnObjDetailInfo());
			 anObjDetailInfo.setReportCalFields(rptCalFieldBos);
			 if(actionId.contains("new")) {
				 //传参构建id和指标映射
				 Map<String, IndexFieldInfo> indexCheckMap = anObjDetailInfo.getIndexList().stream()
				 		.collect(Collectors.toMap(IndexFieldInfo::getFieldAlias, Function.identity()));
				 //如果指标不存在则新增
				 for (CalculateFieldBo calculateFieldBo : rptCalFieldBos) {
					// Indexes are keyed by field alias and calculated fields by field number. A
					// non-hidden field whose number matches no alias becomes a new index, and
					// hidden fields are never added. Duplicate aliases make Collectors.toMap throw
					// IllegalStateException.
					if(!calculateFieldBo.isHideField() && !indexCheckMap.containsKey(calculateFieldBo.getFieldNumber())) {
						anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
					}
				 }
			 } else {
				 //构建anobj中的指标qbiobj的最新指标映射替换
					 List<IndexFieldInfo> indexFieldInfos = anObjDetailInfo.getIndexList();
					 // Replaces, in place, each index whose alias equals a returned field number,
					 // and keeps its position; indexes with no match stay. Duplicate field numbers
					 // in the returned list make toMap throw.
					 Map<String,CalculateFieldBo> rptCalFieldCheckMap = rptCalFieldBos.stream().
					 		collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity()));
					 for (int i = 0; i < indexFieldInfos.size(); i++) {
						 String filedAlias = indexFieldInfos.get(i).getFieldAlias();
						 CalculateFieldBo calculateFieldBo = rptCalFieldCheckMap.get(filedAlias);
						 if(calculateFieldBo != null) {
							 indexFieldInfos.set(i, TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
						 }
					 }
			 }
			 // The cache is written before the pivot pruning below, and the pruned lists are only
			 // sent to the control and not cached again in this branch.
			 putPageCache("anObjDetailInfo", anObjDetailInfo);
             String anObjPivotFields = getPageCache("anObjPivotFields");
             // With no pivot fields cached, the full index list goes to the control and the page
             // is flagged as modified.
             if (!HRStringUtils.isNotEmpty(anObjPivotFields)) {
				 invokeControl(new IdxOptCallBackInfo(IdxOptInfo.OPERATE_TYPE_CALC_IDX, anObjDetailInfo.getIndexList()));
				 putPageCache("isModify", "true");
				 return;
			 }
             //已经使用的透视表移除已经加入过的维度和指标
             Set<String> anObjPivotFieldSet = SerializationUtils.fromJsonString(anObjPivotFields, Set.class);
             // Drops dimensions whose alias is already used by a pivot, and drops every index
             // unless its fieldSrc is "2", its calcFieldSrc is "report" or it has a pivot
             // dimension alias. For example, an index with fieldSrc "1", no calcFieldSrc and no
             // pivot alias is removed.
             if (!anObjPivotFieldSet.isEmpty()) {
				 anObjDetailInfo.getDimensionList().removeIf(field -> anObjPivotFieldSet.contains(field.getFieldAlias()));
				 anObjDetailInfo.getIndexList().removeIf(index ->
				 					!HRStringUtils.equals(index.getFieldSrc(), "2")
				 						 && !HRStringUtils.equals(index.getCalcFieldSrc(), "report")
				 						 && HRStringUtils.isEmpty(index.getPivotDimAlias())
				 						);
			 }
			 invokeControl(new IdxOptCallBackInfo(IdxOptInfo.OPERATE_TYPE_CALC_IDX, anObjDetailInfo.getIndexList()));
			 putPageCache("isModify", "true");
		 }else if(actionId.startsWith(IdxOptInfo.OPERATE_TYPE_PRE_IDX)){
			 //预设指标回调
			 AnObjDetailInfo anObjDetailInfo = this.preIndexHandler.addPreIndex(callBackEvent);
			 // Preset indexes are reported to the control with the same calculated-index operate
			 // type as the branch above, and the page is flagged as modified.
			 invokeControl(new IdxOptCallBackInfo(IdxOptInfo.OPERATE_TYPE_CALC_IDX, anObjDetailInfo.getIndexList()));
			 putPageCache("anObjDetailInfo", anObjDetailInfo);
			 putPageCache("isModify", "true");
		 }else if(actionId.startsWith("openPresetIndexDimMap")){
			 // Ignores the return data and reads the dimension maps of the current worksheet from
			 // the view; with none, nothing is sent.
			 List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(plugin.getView());
			 if(CollectionUtils.isEmpty(dimMaps)){
			 	return;
			 }
			 List<Map<String, String>> preIndexConfigCompleteMapList = Lists.newArrayListWithCapacity(dimMaps.size());
			 for(DimMapBo dimMap : dimMaps){
			 	Map<String, String> preIndexConfigCompleteMap = Maps.newHashMapWithExpectedSize(1);
			 	String preIndexNumber = dimMap.getPreIndexNumber();
			 	// A preset index is marked "1" (complete) until an entry with an empty param is
			 	// found, which sets "0". For example, params ["a", ""] give "0", and an empty
			 	// entry list stays "1". Each map holds one pair, and the list keeps dimension map
			 	// order.
			 	String value = "1";
			 	List<DimMapEntryBo> currEntries = dimMap.getDimMapEntryBos();
			 	for(DimMapEntryBo currEntryBo : currEntries){
			 		String preIndexParam = currEntryBo.getPreIndexParam();
			 		//发现不完整的
					if(StringUtils.isEmpty(preIndexParam)){
						value = "0";
						break;
					}
				}
				preIndexConfigCompleteMap.put(preIndexNumber, value);
			 	preIndexConfigCompleteMapList.add(preIndexConfigCompleteMap);
			 }
			 invokeControl(new PreIdxOptCallBackInfo(preIndexConfigCompleteMapList));
		 }else if("dataFilter".equals(actionId)){
			 //过滤回调
			 String hrfilterStr = (String)callBackEvent.getReturnData();
			 // An empty result leaves the old cached condition in place, but the control is still
			 // notified in every case.
			 if(HRStringUtils.isNotEmpty(hrfilterStr)){
				 putPageCache("dataFilterCondition", hrfilterStr);
			 }
			 invokeControl(new DataFilterCallBackInfo());
		 }else if(actionId.startsWith("customsort")){
             // Custom and field sort share one handler; only the sort type passed in differs.
             sortCallBack(callBackEvent, SortEnum.CUSTOM.getValue());
		 }else if(actionId.startsWith("fieldsort")){
             sortCallBack(callBackEvent, SortEnum.FIELD.getValue());
		 }else if(actionId.startsWith("setdisplayscheme")){
			 // This page returns a display scheme object rather than JSON; when it is null,
			 // neither cache nor control changes.
			 RptDisplaySchemeInfo rptDisplaySchemeInfo = (RptDisplaySchemeInfo) callBackEvent.getReturnData();
			 if(null != rptDisplaySchemeInfo) {
				 ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",ReportConfigInfo.class,new ReportConfigInfo());
				 reportConfigInfo.setRptDisplaySchemeInfo(rptDisplaySchemeInfo);
				 putPageCache("reportConfigInfo", reportConfigInfo);
				 invokeControl(new RptDispScmCallBackInfo(reportConfigInfo.getRptDisplaySchemeInfo()));
			 }
		 }else if(actionId.equals("setrptmark")){
			 //设置报表标识的回调
			 String reportMarkInfoStr = (String) callBackEvent.getReturnData();
			 // Stored as the raw string when not empty; no control payload is sent.
			 if(StringUtils.isNotEmpty(reportMarkInfoStr)){
				 putPageCache("reportMarkInfo", reportMarkInfoStr);
			 }
		 } else if (actionId.startsWith("openParamF7")) {
		     //过滤条件值F7回调
		     String[] params = actionId.split("!",3);
		     // Splits into at most three parts on "!", so the id must hold at least two "!" or
		     // indexing fails. For example, "openParamF7!a!b!c" gives params[1]="a" and
		     // params[2]="b!c".
		     invokeControl(getF7CallBack(params[1], params[2], callBackEvent));
         } else if (HRStringUtils.equals(actionId, "hrptmc_totalrow")) {
             // 设置行合计
             String reportTotalConfigStr = (String) callBackEvent.getReturnData();
             // The total-row settings are turned into report config entries using the current
             // cached rows. The rows cache is written back and rows are sent only when the report
             // type is "1" with subtotals on. The payload carries a fresh timestamp, so each call
             // differs.
             if (!HRStringUtils.isEmpty(reportTotalConfigStr)){
                 ReportTotalRowConfigBo totalRowConfigBo = SerializationUtils.fromJsonString(reportTotalConfigStr, ReportTotalRowConfigBo.class);
                 ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache(
						 "rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,new ReportHeadRowAndColCfgInfo());
                 ReportConfigInfo reportConfigInfo = getPageCache(
						 "reportConfigInfo",ReportConfigInfo.class,new ReportConfigInfo());
                 SummaryAlgorithmUtil.reportTotalRowConfig2ReportConfigInfo(totalRowConfigBo, reportConfigInfo, rowAndColCfgInfo.getRows());
                 putPageCache("reportConfigInfo", reportConfigInfo);
				 Map<String, Object> dataMap =Maps.newHashMapWithExpectedSize(16);
					dataMap.put("method","setTotalRow");
					 dataMap.put("totalRow",totalRowConfigBo.isShowTotalRow());
					 dataMap.put("totalRowName",totalRowConfigBo.getTotalRowName().getLocaleValue());
					 if("1".equals(reportConfigInfo.getType())
								&& reportConfigInfo.getSubtotal().getSubtotal()){
							putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
							dataMap.put("rows",rowAndColCfgInfo.getRows());
						}
						dataMap.put("time",new Date());
						invokeControl(dataMap);

             }
         } else if (HRStringUtils.equals(actionId, "hrptmc_totalcolumn")) {
             // 设置列合计
             String reportTotalConfigStr = (String) callBackEvent.getReturnData();
             // Only the column total settings on the report config change; the control gets no
             // payload.
             if (!HRStringUtils.isEmpty(reportTotalConfigStr)){
                 ReportConfigInfo reportConfigInfo = getPageCache(
						 "reportConfigInfo",ReportConfigInfo.class,new ReportConfigInfo());
                 ReportTotalColConfigBo reportTotalColConfigBo = SerializationUtils.fromJsonString(reportTotalConfigStr, ReportTotalColConfigBo.class);
                 reportConfigInfo.setAlgorithmCol(reportTotalColConfigBo);
                 putPageCache("reportConfigInfo", reportConfigInfo);
             }
         } else if (HRStringUtils.equals(actionId, "baseDataF7")) {
			 //点击编辑页面f7时
			 ListSelectedRowCollection rows = (ListSelectedRowCollection)callBackEvent.getReturnData();
			 // Turns each selected row into an id/name/number map. The target index comes from the
			 // "openBaseDataF7_index" cache, and Integer.valueOf throws NumberFormatException if
			 // that value is absent or not numeric.
			 if (rows == null ||rows.isEmpty()){
				 return;
			 }
			 Map<String, Object> dataMap =Maps.newHashMapWithExpectedSize(16);
			 dataMap.put("method","selectBaseDataRow");
			 List<Map<String,String>> baseDataList = Lists.newArrayListWithCapacity(rows.size());
			 for (ListSelectedRow row : rows) {
				 Map<String,String> baseDataMap = Maps.newHashMapWithExpectedSize(16);
				 baseDataMap.put("id",row.getPrimaryKeyValue().toString());
				 baseDataMap.put("name",row.getName());
				 baseDataMap.put("number",row.getNumber());
				 baseDataList.add(baseDataMap);
			 }
			 dataMap.put("baseDataList", baseDataList);
			 dataMap.put("index", Integer.valueOf(getPageCache("openBaseDataF7_index")));
			 dataMap.put("time",new Date());
			 invokeControl(dataMap);
		 }else if (HRStringUtils.equals(actionId, "splitDate_f7")) {
		 	 // Replaces the split-date sub-dimensions of one date dimension. The dimension with
		 	 // the returned alias is flagged and its new subs are built from paras. Subs whose
		 	 // path matches no existing split sub path are added, and this field's old subs that
		 	 // are absent from the new set are removed. For example, old subs p1 and p2 with new
		 	 // p2 and p3 give p3 added and p1 removed.
		 	 Map<String, Object>  returnData = (Map<String, Object>)callBackEvent.getReturnData();
			 if (returnData == null){
				 return;
			 }
			 String fieldAlias = (String) returnData.get("fieldAlias");
			 List<String> paras = (List<String>)returnData.get("paras");
			 AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo",AnObjDetailInfo.class,new AnObjDetailInfo());
			 List<DimensionFieldInfo> dimensionList = anObjDetailInfo.getDimensionList();
			 // Empty or null paras leave this list empty, so the removal below strips every sub
			 // linked to the field, while its split flag stays as it was.
			 List<DimensionFieldInfo> newDimensionList = Lists.newArrayListWithCapacity(paras == null ? 0 : paras.size());
			 if (!CollectionUtils.isEmpty(paras)) {
				 for (DimensionFieldInfo info:dimensionList){
				 	 if (HRStringUtils.equals(info.getFieldAlias(),fieldAlias)){
						info.setSplitDate(true);
						newDimensionList = SplitDateUtil.getInstance().getSplitDateSub(info, paras);
						break;
					 }
				 }
				 if (newDimensionList.size() > 0){
				 	 //拿到所有已拆分子字段path
					 Set<String> set1 = dimensionList.stream().filter(DimensionFieldInfo::getSplitDateSub).map(AnObjFieldInfo::getFieldPath).collect(Collectors.toSet());
				 	 //判断是否在原始的列表,不在就add
					 for (DimensionFieldInfo info : newDimensionList) {
						if (!set1.contains(info.getFieldPath())){
							dimensionList.add(info);
						}
					 }
				 }
			 }
			 // 去掉多余拆分字段
			 Set<String> set2 = newDimensionList.stream().map(AnObjFieldInfo::getFieldPath).collect(Collectors.toSet());
			 // Subs are linked to their parent by splitDateOriFieldPath equal to the returned
			 // alias; subs of other fields and plain dimensions are kept.
			 dimensionList.removeIf(dy->!set2.contains(dy.getFieldPath()) && fieldAlias.equals(dy.getSplitDateOriFieldPath()) && dy.getSplitDateSub());
			 putPageCache("anObjDetailInfo", anObjDetailInfo);
			 Map<String, Object> dataMap =Maps.newHashMapWithExpectedSize(16);
			 dataMap.put("method","splitDateData");
			 dataMap.put("dimensionList",dimensionList);
			 dataMap.put("time",new Date());
			 invokeControl(dataMap);
		 }else if (HRStringUtils.equals(actionId,"mergeother")){
		 	//填写完合并显示中样式选择框中的内容后，回调的地方
		 	MergeOtherInfo mergeOtherInfo = (MergeOtherInfo) callBackEvent.getReturnData();
		 	// The merge settings are cached, then read back from the cache to build the config
		 	// payload for the control.
		 	if (mergeOtherInfo==null){
		 		return;
			}
			ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",ReportConfigInfo.class,new ReportConfigInfo());
			reportConfigInfo.setMo(mergeOtherInfo);
			putPageCache("reportConfigInfo", reportConfigInfo);
			invokeControl(new RptCfgCallBackInfo((ReportConfigInfo) getPageCache("reportConfigInfo",ReportConfigInfo.class)));
		 } else if (HRStringUtils.equals(actionId, "hrptmc_topnconfig")){
		 	//设置TopN配置，回调
			 ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,new ReportHeadRowAndColCfgInfo());
			 // The row and column config is passed to the TopN helper together with the control
			 // and is cached again after the call.
			 ChartTopNUtil.closePageSetTopN(plugin, (String)callBackEvent.getReturnData(), rowAndColCfgInfo, (CustomControl)getPlugin().getControl("customcontrolap"));
			 putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
		 } else if (HRStringUtils.equals("style_cal_callBack", actionId)) {
		 	 // 配置样式公式回调
			 Object returnData = callBackEvent.getReturnData();
			 // The returned value goes straight to the helper with no null check in this branch.
			 RptStyleFormulaUtil.closeCallBackStyleFormula((String)returnData, plugin, (CustomControl)this.getPlugin().getControl("customcontrolap"));
		 }else if (HRStringUtils.equals(actionId,"shownotes")){
		 	//设置注释
			 ChartNotesInfo chartNotesInfo= (ChartNotesInfo) callBackEvent.getReturnData();
			 // Chart notes are stored on the report config, which is then read back from the cache
			 // for the control payload, as in the merge branch.
			 if (chartNotesInfo == null){
				 return;
			 }
			 ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",ReportConfigInfo.class,new ReportConfigInfo());
			 reportConfigInfo.setCr(chartNotesInfo);
			 putPageCache("reportConfigInfo", reportConfigInfo);
			 invokeControl(new RptCfgCallBackInfo((ReportConfigInfo) getPageCache("reportConfigInfo",ReportConfigInfo.class)));
		 }

     }
	

	 /**
	  * The cache is updated before the control gets the same raw field JSON, tagged with the
	  * operate type and area.
	  */
	 private void updateFieldCacheAndInvoke(String operate, String operateArea, String fieldInfoStr) {
	 	updateFieldCache(operateArea,fieldInfoStr);
	 	invokeControl(new RowOrColClickOptCallBackInfo(operate,fieldInfoStr,operateArea));
	 }

     /**
      * Only the "row" and "column" areas change the cache; "legend" or any other area leaves it
      * untouched.
      */
     private void updateFieldCache(String operateArea, String fieldInfoStr) {
     	if (operateArea.equals("row")){
     		RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr,RowFieldInfo.class);
     		updateRowFieldCache(rowFieldInfo);
		} else if (operateArea.equals("column")){
     		FieldInfo colFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr,FieldInfo.class);
     		updateColFieldCache(colFieldInfo);
		}
	 }

	 /**
	  * Replaces the first row whose group alias matches; with no match, nothing is appended, but
	  * the config is still written back.
	  */
	 private void updateRowFieldCache(RowFieldInfo rowFieldInfo) {
	 	ReportHeadRowAndColCfgInfo info = getPageCache("rowAndColumnCfgInfo",ReportHeadRowAndColCfgInfo.class,new ReportHeadRowAndColCfgInfo());
	 	for(int i=0;i<info.getRows().size();i++){
	 		if(rowFieldInfo.getGroupName().getNumberAlias().equals(info.getRows().get(i).getGroupName().getNumberAlias())){
	 			info.getRows().set(i,rowFieldInfo);
	 			break;
			}
		}
	 	putPageCache("rowAndColumnCfgInfo",info);
	 }

	 /**
	  * Column counterpart of the row update: the first column with an equal numberAlias is
	  * replaced, and the rest are untouched.
	  */
	 private void updateColFieldCache(FieldInfo colFieldInfo) {
	 	ReportHeadRowAndColCfgInfo info = getPageCache("rowAndColumnCfgInfo",ReportHeadRowAndColCfgInfo.class,new ReportHeadRowAndColCfgInfo());
	 	for(int i=0;i<info.getColumns().size();i++){
	 		if(colFieldInfo.getNumberAlias().equals(info.getColumns().get(i).getNumberAlias())){
	 			info.getColumns().set(i,colFieldInfo);
	 			break;
			}
		}
	 	putPageCache("rowAndColumnCfgInfo",info);
	 }

     /**
      * Chooses the area from the suffix, checking "row" before "column". For example, an id ending
      * in "row" gives "row", and one with any other ending gives "legend".
      */
     private String getOperateArea(String actionId) {
		 return actionId.endsWith("row")?"row":actionId.endsWith("column")?"column"
				 :"legend";
	 }

     /**
      * An empty result means the user cancelled, so the "fieldInfoBeforeSort" snapshot stands in
      * for the returned field JSON. A confirmed custom sort is first saved through the custom sort
      * handler into the analysis object detail. That object is not written back to the cache in
      * this method.
      */
     private void sortCallBack(ClosedCallBackEvent callBackEvent, String sort) {
         String actionId = callBackEvent.getActionId();
         String fieldInfoStr = (String)callBackEvent.getReturnData();
         boolean isCancel = StringUtils.isEmpty(fieldInfoStr);
         String operateArea = getOperateArea(actionId);
         if (isCancel) {
             fieldInfoStr = getPageCache("fieldInfoBeforeSort");
         } else {
             if (SortEnum.CUSTOM.getValue().equals(sort)) {
                 AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo",AnObjDetailInfo.class,new AnObjDetailInfo());
                 ReportFileSourceCustomSortHandler.saveCustomSortConfig(anObjDetailInfo, operateArea, fieldInfoStr);
             }
         }

		 ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",ReportConfigInfo.class,new ReportConfigInfo());
		 // On cancel this is built from the snapshot, and it is then used only in the payloads,
		 // since the report config is changed only on confirm.
		 FieldInfo fieldInfo = FieldInfoUtil.getFieldInfo(operateArea, fieldInfoStr);
		 if (!isCancel) {
			 // For a legend, the edited field replaces element 0 of the legend list, which must
			 // therefore be non-empty. For rows and columns, the advanced sort settings of the
			 // report config are updated with the chosen sort type.
			 if ("legend".equals(operateArea)) {
				 reportConfigInfo.getLegend().set(0, fieldInfo);
				 putPageCache("reportConfigInfo", reportConfigInfo);
			 } else {
				 // 更新高级排序
				 AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, fieldInfo, operateArea, sort);
				 putPageCache("reportConfigInfo", reportConfigInfo);
			 }
		 }

		 // 非高级排序时更新字段缓存
         if (!Boolean.parseBoolean(getPageCache("isAdvanceSort"))) {
			 updateFieldCache(getOperateArea(actionId),fieldInfoStr);
             invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETSORT.getOperate(),fieldInfoStr, operateArea, !isCancel, reportConfigInfo));
         } else {
             // In advanced sort mode, the field cache is not touched and the control gets the
             // pre-sort snapshot. On confirm it also gets the sort type and either the custom sort
             // or the field sort config as JSON; on cancel the data map stays empty.
             Map<String, Object> data = new HashMap<>();
             if(!isCancel){
				 data.put("sort",sort);
				 data.put("config", SerializationUtils.toJsonString(
						 SortEnum.CUSTOM.getValue().equals(sort)? fieldInfo.getCustomSort() : fieldInfo.getFieldSortInfo()));
			 }
			 fieldInfoStr = getPageCache("fieldInfoBeforeSort");
			 invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETSORT.getOperate(),fieldInfoStr,
                     operateArea, SerializationUtils.toJsonString(data), !isCancel, reportConfigInfo));
         }
     }

	 /**
	  * Uses getPageCache with no default, so the report config must already be cached. Renames
	  * matching row or column entries in every scheme child, and writes the config back even when
	  * there is no scheme or the area is "legend".
	  */
	 private void updateRptDisplayScheme(String operateArea, String fieldInfoStr) {
		 ReportConfigInfo reportConfigInfo = (ReportConfigInfo) getPageCache("reportConfigInfo",ReportConfigInfo.class);
		 RptDisplaySchemeInfo rptDisplaySchemeInfo = reportConfigInfo.getRptDisplaySchemeInfo();
		 if(null != rptDisplaySchemeInfo && !CollectionUtils.isEmpty(rptDisplaySchemeInfo.getChildren())) {
			 if(operateArea.equals("row")){
				 RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr,RowFieldInfo.class);
				 for(RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo : rptDisplaySchemeInfo.getChildren()) {
					 if(!CollectionUtils.isEmpty(rptDisplaySchemeEtyInfo.getRows())) {
						 rptDisplaySchemeEtyInfo.getRows().forEach(row->{
							 if(row.getFieldAlias().equals(rowFieldInfo.getGroupName().getNumberAlias())) {
								 row.setDisplayName(rowFieldInfo.getGroupName().getDisplayName());
							 }
						 });
					 }
				 }
			 }else if(operateArea.equals("column")){
				 FieldInfo colFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr,FieldInfo.class);
				 for(RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo : rptDisplaySchemeInfo.getChildren()) {
					 if(!CollectionUtils.isEmpty(rptDisplaySchemeEtyInfo.getColumns())){
						 rptDisplaySchemeEtyInfo.getColumns().forEach(field->{
							 if(field.getFieldAlias().equals(colFieldInfo.getNumberAlias())){
								 field.setDisplayName(colFieldInfo.getDisplayName());
							 }
						 });
					 }
				 }
			 }
		 }
		putPageCache("reportConfigInfo", reportConfigInfo);
	 }
	
	 
}
