/*
 * Stand-in for the host platform's tree control: a click on a node reaches its listeners.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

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
}
