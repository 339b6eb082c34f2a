/*
 * Stand-in for the host platform's tree node: id, parent id, text, children and the data and label
 * mark a plug-in hangs on it; a JavaBean, so that plug-ins can cache nodes as JSON.
 */
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parentid;

    private String id;

    private String text;

    private List<TreeNode> children = new ArrayList<>();

    private Object data;

    private int labelShowType;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getLabelShowType() {
        return labelShowType;
    }

    public void setLabelShowType(int labelShowType) {
        this.labelShowType = labelShowType;
    }
}
