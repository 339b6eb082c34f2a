/*
 * Creates FilterBo instances with preset values for report filters. handlerFilterBo writes a fixed
 * set of defaults into a given object in place, and getFilterBo applies those defaults before
 * setting type, alias and path. getUserdispscmFilterBo builds a separate single-select base-data
 * filter for the user display scheme without those defaults.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.constants.history.EntityInheritTypeEnum;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class FilterBoUtils {

    /**
     * Mutates and returns the same object, overwriting any values previously set for these fields.
     */
    public static FilterBo handlerFilterBo(FilterBo filterBo){
        filterBo.setDateType("1");
        filterBo.setMustInput(true);
        filterBo.setEnable(true);
        filterBo.setDateScope("");
        filterBo.setBaseDataMul(true);
        filterBo.setOrgLevel(false);
        filterBo.setEntityInhRelation(EntityInheritTypeEnum.COMMON_TPL.getType());
        filterBo.setContainSub("1");
        return filterBo;
    }

    public static FilterBo getFilterBo(String filterType, String fieldAlias, String fieldPath){
        FilterBo filterBo = new FilterBo();
        // Defaults go in first, and the type, alias and path set afterwards do not overlap with
        // them.
        FilterBoUtils.handlerFilterBo(filterBo);
        filterBo.setFilterType(filterType);
        filterBo.setFieldAlias(fieldAlias);
        filterBo.setFieldPath(fieldPath);
        return filterBo;
    }

    /**
     * Built without handlerFilterBo, so fields not set here keep FilterBo's own defaults. With
     * multi false and type BASE_DATA, FieldUtils.getEdit gives it a single BasedataEdit. The label
     * is loaded through ResManager, with the Chinese text as the fallback.
     */
    public static FilterBo getUserdispscmFilterBo(){
        FilterBo filterBo = new FilterBo();
        filterBo.setMustInput(false);
        filterBo.setBaseDataMul(false);
        filterBo.setBaseDataNum("hrptmc_userdispscm");
        filterBo.setEnable(false);
        filterBo.setFilterType(FilterType.BASE_DATA.getValue());
        filterBo.setFieldAlias("userdispscm");
        filterBo.setFilterAlias(new LocaleString(ResManager.loadKDString("用户显示方案", "ReportPreViewPlugin_9", "hrmp-hrptmc-formplugin", new Object[0])));
        filterBo.setIndex(999);
        filterBo.setCustomBo(true);
        filterBo.setCustomQFilter(true);
        return filterBo;
    }

}
