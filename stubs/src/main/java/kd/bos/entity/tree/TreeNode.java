/*
 * Stand-in for the host platform's tree node: its parent id, id and text.
 */
package kd.bos.entity.tree;

import java.io.Serializable;

public class TreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parentid;

    private String id;

    private String text;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
