/*
 * Stand-in for the host platform's tree control: it holds the nodes a plug-in adds, the nodes the
 * user selects, and a click on a node reaches its listeners; the host records the nodes it is
 * given, renamed and focused.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.host.Host;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

    /** Every node of the tree by id, children included. */
    private final Map<String, TreeNode> nodes = new LinkedHashMap<>();

    private final TreeState treeState = new TreeState();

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

    /** The user selects the nodes of these ids. */
    public void select(List<String> nodeIds) {
        treeState.selectedNodes.clear();
        for (String nodeId : nodeIds) {
            TreeNode node = nodes.get(nodeId);
            Map<String, Object> selected = new LinkedHashMap<>();
            selected.put("id", node.getId());
            selected.put("parentid", node.getParentid());
            selected.put("text", node.getText());
            treeState.selectedNodes.add(selected);
        }
    }

    public void addNode(TreeNode node) {
        addNodes(List.of(node));
    }

    public void addNodes(List<TreeNode> treeNodes) {
        treeNodes.forEach(this::put);
        Host.record("control", "key", getKey(), "addNodes", treeNodes);
    }

    private void put(TreeNode node) {
        nodes.put(node.getId(), node);
        node.getChildren().forEach(this::put);
    }

    /** Removes the node and every node under it. */
    public void deleteNode(String nodeId) {
        List<String> removed = new ArrayList<>(List.of(nodeId));
        for (int i = 0; i < removed.size(); i++) {
            String parentId = removed.get(i);
            nodes.values().stream().filter(node -> parentId.equals(node.getParentid())).forEach(node -> removed.add(node.getId()));
        }
        nodes.keySet().removeAll(removed);
    }

    public void deleteAllNodes() {
        nodes.clear();
        treeState.selectedNodes.clear();
        Host.record("control", "key", getKey(), "nodes", List.of());
    }

    public void updateNode(TreeNode node) {
        put(node);
        Host.record("control", "key", getKey(), "updateNode", node);
    }

    public void focusNode(TreeNode node) {
        Host.record("control", "key", getKey(), "focusNode", node.getId());
    }

    public void showNode(String nodeId) {
    }

    public void expand(String nodeId) {
    }

    public void setMulti(boolean multi) {
    }

    public void setRootVisible(boolean rootVisible) {
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** What the user selected in the tree. */
    public static class TreeState {

        private final List<Map<String, Object>> selectedNodes = new ArrayList<>();

        public List<Map<String, Object>> getSelectedNodes() {
            return selectedNodes;
        }
    }
}
