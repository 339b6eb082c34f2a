/*
 * Stand-in for the HR base platform's workbench model: the result of the card data-set service:
 * success, data and message.
 */
package kd.hr.hbp.common.workbench.engine.carddataset.model;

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
