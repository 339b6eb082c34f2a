/*
 * Wraps a list of string maps under the method name "preIndexConfigComplete". The list reference
 * is kept as passed, not copied, so later changes to it show through the getter.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;

/**
 * 预置指标维度对应是否配置完整的回调（预置指标编码：1 完整、0 不完整）
 */
public class PreIdxOptCallBackInfo extends OptCallBackInfo {

    private final List<Map<String, String>> preIndexConfigCompleteList;

    public PreIdxOptCallBackInfo(List<Map<String, String>> preIndexConfigCompleteList) {
        super("preIndexConfigComplete");
        this.preIndexConfigCompleteList = preIndexConfigCompleteList;
    }

    public List<Map<String, String>> getPreIndexConfigCompleteList() {
        return preIndexConfigCompleteList;
    }
}
