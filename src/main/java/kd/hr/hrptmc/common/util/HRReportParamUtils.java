package kd.hr.hrptmc.common.util;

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
}
