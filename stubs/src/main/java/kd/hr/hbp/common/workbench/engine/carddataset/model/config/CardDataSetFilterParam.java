package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

/**
 * 卡片数据集过滤参数（宿主平台的工作台模型，替身）
 */
public class CardDataSetFilterParam {

    private String paramKey;

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }
}
