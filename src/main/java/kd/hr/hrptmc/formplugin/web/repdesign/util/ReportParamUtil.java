/*
 * Turns a report plan's settings into a query parameter object, and clones such objects for paged
 * detail queries. getReportQueryParamInfo sets the AlgoX flag, paging and chart type, and adds
 * admin-org summary info when the first row field is also an admin-org filter.
 * copyReportQueryParamInfo makes a deep copy by a JSON round trip, moving the three QFilter lists
 * across as serialized strings. buildCursorQueryParam starts from such a copy, adds a "PK > last
 * id" condition and an ascending PK sort, replaces the rows with sub-entity id fields and clears
 * the columns, so successive batches walk forward through the master keys.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.AdminOrgUtils;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class ReportParamUtil implements ReportManageConstants {
    /**
     * Upper bound for the batch limit in buildCursorQueryParam: a requested limit of 100 gives
     * 1000, but 80000 would give 800000 and is capped here.
     */
    private static final int ALGOX_MAX_PAGE_SIZE = 500000;

    private ReportParamUtil() {
    }

    /**
     * Passes drilling as false, so the admin-org id lookup for drilling is never run from this
     * overload.
     */
    public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit,String pageId) {
        return getReportQueryParamInfo(reportManageConfigInfo,start,limit,pageId,false);
    }

    /**
     * 报表查询参数组装，首个行维度为行政组织筛选字段时补充行政组织汇总信息
     *
     * @param reportManageConfigInfo 报表方案配置信息
     * @param start                  开始数
     * @param limit                  条数
     * @param pageId                 页面ID
     * @param drilling               是否钻取
     * @return 报表查询参数信息
     */
    public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit,String pageId,boolean drilling) {
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        reportQueryParamInfo.setAlgoX(true);
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setStart(start);
        reportQueryParamInfo.setLimit(limit);
        reportQueryParamInfo.setPageId(pageId);
        // A freshly built parameter object is always marked as not coming from the cache.
        reportQueryParamInfo.setFromCache(Boolean.FALSE);
        // Types "0" and "1" leave the chart type unset; any other value, null included, is stored
        // as the chart type.
        String type = reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType();
        if (!(HRStringUtils.equals(type, "0")) && !(HRStringUtils.equals(type, "1"))) {
            reportQueryParamInfo.setChartType(type);
        }
        // With no row fields nothing is added. Every filter is checked against the first row's
        // group field, and if several match, the last one's summary info is the one kept.
        if(CollectionUtils.isNotEmpty(reportManageConfigInfo.getRows())){
            FieldInfo firstFieldInfo = reportManageConfigInfo.getRows().get(0).getGroupName();
            List<FilterBo> filterBos = reportManageConfigInfo.getFilter();
            for(FilterBo filterBo : filterBos){
                if(firstFieldInfo.getNumber().equals(filterBo.getFieldAlias()) && "adminorg".equals(filterBo.getFilterType())){
                    AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
                    adminOrgSummaryInfo.setAdminOrgFieldAlias(filterBo.getFieldAlias());
                    adminOrgSummaryInfo.setAdminOrgFieldFullPath(filterBo.getFieldPath());
                    // A containSub value of "0" is what turns on sub-organization inclusion; any
                    // other value, null included, turns it off.
                    adminOrgSummaryInfo.setIncludeSubOrg("0".equals(filterBo.getContainSub()));
                    // Tree display is on only for single-select base-data filters.
                    adminOrgSummaryInfo.setTreeShow(!filterBo.getBaseDataMul());
                    // The summary is pinned to the time these parameters are built.
                    adminOrgSummaryInfo.setDate(new Date());
                    adminOrgSummaryInfo.setShowDisable(firstFieldInfo.getShowDisable());
                    // Drilling ids are only resolved when sub-organizations are included. The
                    // drilling info is written back into the caller's report config, so this call
                    // changes its input.
                    if(drilling && "0".equals(filterBo.getContainSub())){
                        DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
                        AdminOrgUtils.setAdminOrgId(drillingInfo, adminOrgSummaryInfo, filterBo.getFieldAlias(), reportQueryParamInfo.getWhereQFilter());
                        reportManageConfigInfo.getReportConfig().setDrillingInfo(drillingInfo);
                    }
                    reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
                }
            }
        }
        return reportQueryParamInfo;
    }


    /**
     * Keeps order and gives one new QFilter for each string; an empty list gives an empty list.
     */
    public static List<QFilter> fromSerializedQFilter(List<String> qFilters ){
        return qFilters.stream().map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
    }

    public static ReportQueryParamInfo copyReportQueryParamInfo(ReportQueryParamInfo reportQueryParamInfo) {
        // Each QFilter list is turned into strings and then emptied, so the filters travel to the
        // copy as strings rather than through the JSON round trip. A null or empty list ends up as
        // an empty list.
        List<QFilter> oriWhereQFilter = reportQueryParamInfo.getWhereQFilter();
        List<String>  whereQFilters = Lists.newArrayListWithCapacity(10);
        if(CollectionUtils.isNotEmpty(oriWhereQFilter)) {
            whereQFilters = oriWhereQFilter.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            oriWhereQFilter.clear();
        }
        List<QFilter> oriOnQFilter = reportQueryParamInfo.getOnQFilter();
        List<String> onQFilters = Lists.newArrayListWithCapacity(10);
        if(CollectionUtils.isNotEmpty(oriOnQFilter)) {
            onQFilters = oriOnQFilter.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            oriOnQFilter.clear();
        }
        List<QFilter> oriPreIdxQFilter = reportQueryParamInfo.getPreIdxQFilter();
        List<String> preIdxQFilters = Lists.newArrayListWithCapacity(10);
        if(CollectionUtils.isNotEmpty(oriPreIdxQFilter)) {
            preIdxQFilters = oriPreIdxQFilter.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            oriPreIdxQFilter.clear();
        }
        // These two maps are nulled on the original itself, so both the original and the copy lose
        // them after this call.
        if(null!=reportQueryParamInfo.getAdminOrgSummaryInfo()){
            reportQueryParamInfo.getAdminOrgSummaryInfo().setAdminOrgIdMap(null);
            reportQueryParamInfo.getAdminOrgSummaryInfo().setAdminLongNumberMap(null);
        }
        // The JSON round trip gives a copy that shares no objects with the original apart from
        // what was removed above.
        ReportQueryParamInfo copyInfo = (ReportQueryParamInfo)SerializationUtils.fromJsonString(SerializationUtils.toJsonString(reportQueryParamInfo), ReportQueryParamInfo.class);
        copyInfo.setWhereQFilter(ReportParamUtil.fromSerializedQFilter(whereQFilters));
        copyInfo.setOnQFilter(ReportParamUtil.fromSerializedQFilter(onQFilters));
        copyInfo.setPreIdxQFilter(ReportParamUtil.fromSerializedQFilter(preIdxQFilters));
        // The original is also given newly parsed filters, so adding a filter to the copy (as
        // buildCursorQueryParam does) never changes the source's lists.
        reportQueryParamInfo.setWhereQFilter(ReportParamUtil.fromSerializedQFilter(whereQFilters));
        reportQueryParamInfo.setOnQFilter(ReportParamUtil.fromSerializedQFilter(onQFilters));
        reportQueryParamInfo.setPreIdxQFilter(ReportParamUtil.fromSerializedQFilter(preIdxQFilters));
        return copyInfo;
    }

    /**
     * 构建基于主维PK游标分页的查询参数。
     *
     * @param source              原始查询参数
     * @param masterPkFieldAlias  主维PK字段编码
     * @param masterPkType        主维PK类型（"long" / "string"）
     * @param lastMaxId           上一批最后一行的主维PK值（null表示首批）
     * @param limit               本批需要的真实主维行数
     * @return 构建好的查询参数
     */
    public static ReportQueryParamInfo buildCursorQueryParam(ReportQueryParamInfo source,
                                                              String masterPkFieldAlias,
                                                              String masterPkType,
                                                              Object lastMaxId,
                                                              int limit) {
        // Works on a copy so that the source stays unchanged and can be reused for each batch with
        // a new lastMaxId.
        ReportQueryParamInfo param = copyReportQueryParamInfo(source);

        // 游标条件：WHERE 主维PK > lastMaxId
        if (lastMaxId != null) {
            // Long keys are compared with the value as given; any other type is compared as text,
            // so a lastMaxId of 1024 with type "string" becomes "1024". A null lastMaxId adds no
            // condition and the first batch starts at the lowest key.
            Object filterVal = "long".equals(masterPkType) ? lastMaxId : String.valueOf(lastMaxId);
            param.getWhereQFilter().add(new QFilter(masterPkFieldAlias, ">", filterVal));
        }

        // 分页参数
        param.setStart(0);
        // Asks for ten times the wanted master rows, within the AlgoX cap, e.g. limit 50 gives
        // 500.
        param.setLimit(Math.min(limit * 10, ReportParamUtil.ALGOX_MAX_PAGE_SIZE));
        // Clearing the master id batch leaves only the cursor condition to pick rows.
        param.setMasterIdBatch(null);

        // 清除Rows
        param.getReportManageConfigInfo().getCurWorkRpt().setRows(new ArrayList<>());
        // 清除Columns
        param.getReportManageConfigInfo().getCurWorkRpt().setColumns(new ArrayList<>());

        // 设置ORDER BY PK ASC
        // 必须按主维PK升序排列，游标条件WHERE PK > lastId才能正确工作。
        ReportDetailUtil.appendPkAsc(param, masterPkFieldAlias);

        // 补充子Entity的id字段
        appendSubEntityIds(param, source);

        // Because the copy is deep, the row and column changes above and the sub-entity rows added
        // here do not touch the source.
        return param;
    }

    /**
     * 补充分析对象下子Entity的id字段到Rows中。
     */
    private static void appendSubEntityIds(ReportQueryParamInfo param, ReportQueryParamInfo source) {
        // The analysis object id is read from the source, which holds the same values as the copy.
        // An empty id adds no sub-entity rows.
        String anObjIdStr = source.getReportManageConfigInfo().getAssignObj().getAnObj().getId();
        if (HRStringUtils.isEmpty(anObjIdStr)) {
            return;
        }
        // 查询分析对象关联的子Entity配置
        QFilter[] filters = new QFilter[]{new QFilter("anobj", "=", Long.parseLong(anObjIdStr)), new QFilter("type", "=", "sub")};
        // Reads the entity number of each join entity whose type is "sub" for this analysis
        // object.
        DynamicObjectCollection subEntities = QueryServiceHelper.query("hrptmc_anobjjoinentity", "entitynumber,entityalias", filters);
        if (subEntities == null || subEntities.isEmpty()) {
            return;
        }
        for (DynamicObject dy : subEntities) {
            String entityNumber = dy.getString("entitynumber");
            if (HRStringUtils.isEmpty(entityNumber)) {
                continue;
            }
            // 获取子Entity元数据
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Blank entity numbers and entities without metadata are skipped rather than failing
            // the whole query.
            if (null == mainEntityType) {
                continue;
            }
            // Any primary key type other than String is treated as a long key.
            boolean isLongPk = mainEntityType.getPrimaryKey().getPropertyType() != String.class;
            // 构建子Entity的id字段alias
            String slaveIdAlias = dy.getString("entityalias") + "." + "id";
            // 只补充id字段本身，不补充子Entity的其他字段
            FieldInfo slaveIdField = FieldInfoUtil.genIdFieldInfo(slaveIdAlias, isLongPk);
            // One id row is added per sub entity, with an alias such as "<entityalias>.id".
            // Repeated entity numbers are not merged, so they give repeated rows.
            param.getReportManageConfigInfo().getCurWorkRpt().getRows().add(new RowFieldInfo(slaveIdField));
        }
    }

}
