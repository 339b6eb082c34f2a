/*
 * Stand-in for the host platform's tree control: a click on a node reaches its listeners; the
 * host records the nodes it is given, renamed and focused.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.host.Host;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

    public TreeView(String key) {
        super(key);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    /** The user clicks the node of this id. */
    public void treeNodeClick(String nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this, nodeId);
        treeNodeClickListeners.forEach(listener -> listener.treeNodeClick(evt));
    }

    public void deleteAllNodes() {
        Host.record("control", "key", getKey(), "nodes", List.of());
    }

    public void addNodes(List<TreeNode> nodes) {
        Host.record("control", "key", getKey(), "addNodes", nodes);
    }

    public void updateNode(TreeNode node) {
        Host.record("control", "key", getKey(), "updateNode", node);
    }

    public void focusNode(TreeNode node) {
        Host.record("control", "key", getKey(), "focusNode", node.getId());
    }
}
