/*
 * Reads report-wide settings: a fixed pivot threshold, and a flag loaded from the cached app
 * parameters of the current request's organization.
 */
package kd.hr.hrptmc.common.util;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 报表参数
 */
public class HRReportParamUtils {

    private HRReportParamUtils() {
    }

    /**
     * 可行列转置的维度成员数上限
     */
    public static int getPivotDimCountThresh() {
        return 100;
    }

    /**
     * 是否启用HR报表数据抽取（报表应用参数 enablehrreportextract）
     */
    public static boolean enableHRReportExtract() {
        // Boolean.TRUE.equals is true only for a stored Boolean true; a missing key, a null value
        // or the text "true" all read as false.
        return Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam("2VKJ94YEM7AU", RequestContext.get().getOrgId())).get("enablehrreportextract"));
    }
}
