package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * 过滤条件与其回调方法、类型
 */
public class FilterDataBo {

    private FilterBo data;

    private String method;

    private String type;

    public FilterBo getData() {
        return data;
    }

    public void setData(FilterBo data) {
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
