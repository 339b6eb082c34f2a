package kd.hr.hrptmc.business.publish;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表中心发布的报表：其过滤项
 */
public class ReportCenterPublishService {

    private ReportCenterPublishService() {
    }

    /**
     * 基础资料枚举过滤项的控件：其选项在查询时给出，控件只带别名与名称
     */
    public static FieldAp getFieldApBySelectF7Ap(FilterBo filterBo) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(filterBo.getFieldAlias());
        fieldAp.setKey(filterBo.getFieldAlias());
        fieldAp.setName(new LocaleString(filterBo.getFilterAlias().getLocaleValue()));
        fieldAp.setFireUpdEvt(true);
        return fieldAp;
    }
}
