/*
 * Stand-in for the host platform's disposable URL parameters.
 */
package kd.bos.attachment;

public class DisposableUrlParam {

    private String entityNum;

    private String path;

    private String permItem;

    private Object pkId;

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPermItem() {
        return permItem;
    }

    public void setPermItem(String permItem) {
        this.permItem = permItem;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
