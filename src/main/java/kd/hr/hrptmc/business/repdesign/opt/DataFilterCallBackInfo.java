/*
 * Callback for the "dataFilter" operation, carrying nothing beyond the key passed to
 * OptCallBackInfo.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 数据过滤设置完成的回调
 */
public class DataFilterCallBackInfo extends OptCallBackInfo {

    public DataFilterCallBackInfo() {
        super("dataFilter");
    }
}
