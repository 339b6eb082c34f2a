/*
 * Stand-in for the host platform's runtime menu of an app, as its metadata cache holds it: id and
 * parent id.
 */
package kd.bos.entity;

public class AppMenuInfo {

    private final String id;

    private final String parentId;

    public AppMenuInfo(String id, String parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }
}
