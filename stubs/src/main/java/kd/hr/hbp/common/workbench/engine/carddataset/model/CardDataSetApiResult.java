package kd.hr.hbp.common.workbench.engine.carddataset.model;

/**
 * 卡片数据集服务的结果（宿主平台的工作台模型，替身）
 */
public class CardDataSetApiResult {

    private boolean success;

    private Object data;

    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }
}
