/*
 * Stand-in for the HR base platform's tree search: finds, in the tree cached as JSON in the page
 * cache, the first node under the root whose text holds the searched text, and focuses it in the
 * tree.
 */
package kd.hr.hbp.formplugin.web.util;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public class TreeViewSearchTool {

    public static void search(String text, TreeView treeView, IPageCache pageCache, String cacheKey) {
        String rootJson = pageCache.get(cacheKey);
        if (text == null || text.isEmpty() || rootJson == null) {
            return;
        }
        TreeNode found = findUnder(SerializationUtils.fromJsonString(rootJson, TreeNode.class), text);
        if (found != null) {
            treeView.focusNode(found);
            treeView.showNode(found.getId());
        }
    }

    private static TreeNode find(TreeNode node, String text) {
        return node.getText() != null && node.getText().contains(text) ? node : findUnder(node, text);
    }

    private static TreeNode findUnder(TreeNode node, String text) {
        for (TreeNode child : node.getChildren()) {
            TreeNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
