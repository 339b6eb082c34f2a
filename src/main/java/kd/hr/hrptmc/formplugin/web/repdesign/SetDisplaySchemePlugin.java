/*
 * Lets the user choose which report fields a display scheme shows, using two trees: the left lists
 * available fields and the right lists chosen ones. The parent form passes the report head layout
 * and the current scheme as JSON custom parameters, which beforeBindData copies into the page
 * cache; from then on the cached scheme is the only working state. Every move operation reads the
 * scheme from the cache, changes its selected sets, writes it back and rebuilds both trees from
 * scratch. The setDefault custom event toggles default-shown fields without a rebuild. The enter
 * operation returns the cached scheme as JSON to the parent and closes the view.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.util.TreeViewSearchTool;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 显示方案设置界面
 */
public final class SetDisplaySchemePlugin extends AbstractFormPlugin implements SearchEnterListener {

    /**
     * Control keys of the two trees and their search boxes; search hands the tree keys to
     * TreeViewSearchTool along with the page cache.
     */
    private static final String LEFT_TREE = "lefttree";
    private static final String RIGHT_TREE = "righttree";
    private static final String LEFT_SEARCH = "leftsearchap";
    private static final String RIGHT_SEARCH = "rightsearchap";
    private static final String ROOT = "ROOT";
    /**
     * Ids of the group nodes under the hidden root. Every field node's parent id is one of these,
     * and addDisplaySchemeField and removeDisplaySchemeField use that parent id to decide which
     * selected set a field id belongs to.
     */
    private static final String ROW_FIELD = "rowField";
    private static final String COL_FIELD = "colField";
    private static final String IDX_FIELD = "idxField";
    private static final String PARENT_ID = "parentid";
    /**
     * Page-cache keys; CACHE_DISPLAY_SCHEME holds the working scheme that every operation reads
     * and rewrites.
     */
    private static final String CACHE_REPORT_HEAD = "reportHeadRowAndColCfgInfo";
    private static final String CACHE_DISPLAY_SCHEME = "displaySchemeInfo";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Both values are cached before initTree runs because initTree reads them only from the
        // page cache, never from the show parameter; every later rebuild relies on these same
        // cache entries.
        getPageCache().put(CACHE_REPORT_HEAD, (String) getView().getFormShowParameter().getCustomParam(CACHE_REPORT_HEAD));
        getPageCache().put(CACHE_DISPLAY_SCHEME, (String) getView().getFormShowParameter().getCustomParam(CACHE_DISPLAY_SCHEME));
        // Building happens before data binding so both trees are filled when the form first
        // appears.
        initTree();
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter parameter = getView().getFormShowParameter();
        String reportStatus = (String) parameter.getCustomParam("reportStatus");
        // Only the view status is copied onto the show parameter; any other reportStatus value
        // leaves the status unchanged.
        if (StringUtils.isNotEmpty(reportStatus) && OperationStatus.VIEW.toString().equals(reportStatus)) {
            parameter.setStatus(OperationStatus.valueOf(reportStatus));
        }
    }

    /**
     * 初始化树
     */
    private void initTree() {
        // Both trees are emptied and rebuilt on every call, so initTree can be rerun after each
        // move. Multi-select lets one move act on several nodes at once.
        TreeView leftTreeView = getView().getControl(LEFT_TREE);
        leftTreeView.deleteAllNodes();
        leftTreeView.setMulti(true);
        leftTreeView.setRootVisible(false);
        // 构建根节点
        TreeNode leftRootNode = new TreeNode("", ROOT, ResManager.loadKDString("维度字段", "SetDisplaySchemePlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));

        TreeView rightTreeView = getView().getControl(RIGHT_TREE);
        rightTreeView.deleteAllNodes();
        rightTreeView.setMulti(true);
        rightTreeView.setRootVisible(false);
        // 构建根节点
        TreeNode rightRootNode = new TreeNode("", ROOT, ResManager.loadKDString("维度字段", "SetDisplaySchemePlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));


        // 展示方案
        DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();

        // With no cached head layout, both roots stay childless, yet they are still cached below,
        // so search then works on empty trees.
        String reportHeadRowAndColCfgInfo = getPageCache().get(CACHE_REPORT_HEAD);

        if (StringUtils.isNotEmpty(reportHeadRowAndColCfgInfo)) {

            // Row and indicator selections are merged into one set, so a field id chosen in either
            // group is placed on the right wherever it turns up in a row or indicator position.
            // Column selections are checked separately in the column loop.
            Set<String> selectedFields = Stream.concat(displaySchemeInfo.getSelectedRowField().stream(), displaySchemeInfo.getSelectedIdxField().stream()).collect(Collectors.toSet());

            ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo = SerializationUtils.fromJsonString(reportHeadRowAndColCfgInfo, ReportHeadRowAndColCfgInfo.class);

            // 判断是否配置了列
            if (CollectionUtils.isEmpty(rowAndColumnCfgInfo.getColumns())) {
                // 未配置列时只构建左侧树行配置节点
                TreeNode leftRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行配置", "SetDisplaySchemePlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                // 构建右侧树已选择节点
                TreeNode rightRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行配置", "SetDisplaySchemePlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftRowNode);
                rightRootNode.addChild(rightRowNode);
                // Without columns only the row group exists. A top-level row field is placed only
                // when its merge type is "0", but all its descendants are placed regardless of
                // type, walked by FieldInfoUtil.recursive.
                for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                    // 只有顶级字段存在合并类型，只对顶级字段过滤合并类型
                    if ("0".equals(rowFieldInfo.getMergeType())) {
                        addNode(selectedFields, rowFieldInfo.getGroupName(), leftRowNode, rightRowNode, ROW_FIELD, displaySchemeInfo.getDefaultShowField());
                    }
                    FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> addNode(selectedFields, fieldInfo, leftRowNode, rightRowNode, ROW_FIELD, displaySchemeInfo.getDefaultShowField()));
                }
                // The root is hidden, so expanding the group node is what makes its fields visible
                // on open.
                leftTreeView.addNode(leftRootNode);
                leftTreeView.expand(ROW_FIELD);

                rightTreeView.addNode(rightRootNode);
                rightTreeView.expand(ROW_FIELD);

            } else {
                // 配置了列时构建左侧树行维度节点
                TreeNode leftRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行维度", "SetDisplaySchemePlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                // 构建右侧树已选择节点
                TreeNode rightRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行维度", "SetDisplaySchemePlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftRowNode);
                rightRootNode.addChild(rightRowNode);

                // With columns, top-level row fields and their direct children of type "1" go to
                // the row group. The same lists are scanned again below for type "2". Only one
                // level of children is examined here, unlike the recursive walk used when no
                // columns exist.
                for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                    if ("1".equals(rowFieldInfo.getGroupName().getType())) {
                        addNode(selectedFields, rowFieldInfo.getGroupName(), leftRowNode, rightRowNode, ROW_FIELD, displaySchemeInfo.getDefaultShowField());
                    }
                    if (CollectionUtils.isNotEmpty(rowFieldInfo._getChildFields())) {
                        for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                            if (("1").equals(fieldInfo.getType())) {
                                addNode(selectedFields, fieldInfo, leftRowNode, rightRowNode, ROW_FIELD, displaySchemeInfo.getDefaultShowField());
                            }
                        }
                    }
                }

                TreeNode leftColNode = new TreeNode(ROOT, COL_FIELD, ResManager.loadKDString("列维度", "SetDisplaySchemePlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftColNode);
                TreeNode rightColNode = new TreeNode(ROOT, COL_FIELD, ResManager.loadKDString("列维度", "SetDisplaySchemePlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
                rightRootNode.addChild(rightColNode);

                // Columns are matched only against the selected column set, so choosing a field as
                // a row does not move its column entry, and the reverse.
                for (FieldInfo fieldInfo : rowAndColumnCfgInfo.getColumns()) {
                    addNode(displaySchemeInfo.getSelectedColField(), fieldInfo, leftColNode, rightColNode, COL_FIELD, displaySchemeInfo.getDefaultShowField());
                }

                // 指标字段（维度字段中的类型为指标）
                TreeNode leftIdxNode = new TreeNode(ROOT, IDX_FIELD, ResManager.loadKDString("指标", "SetDisplaySchemePlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftIdxNode);
                TreeNode rightIdxNode = new TreeNode(ROOT, IDX_FIELD, ResManager.loadKDString("指标", "SetDisplaySchemePlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                rightRootNode.addChild(rightIdxNode);
                // When columns are configured, a field whose type is neither "1" nor "2" appears
                // in no group on either tree.
                for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                    if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                        addNode(selectedFields, rowFieldInfo.getGroupName(), leftIdxNode, rightIdxNode, IDX_FIELD, displaySchemeInfo.getDefaultShowField());
                    }
                    if (CollectionUtils.isNotEmpty(rowFieldInfo._getChildFields())) {
                        for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                            if ("2".equals(fieldInfo.getType())) {
                                addNode(selectedFields, fieldInfo, leftIdxNode, rightIdxNode, IDX_FIELD, displaySchemeInfo.getDefaultShowField());
                            }
                        }
                    }
                }
                leftTreeView.addNode(leftRootNode);
                leftTreeView.expand(ROW_FIELD);
                leftTreeView.expand(COL_FIELD);
                leftTreeView.expand(IDX_FIELD);

                rightTreeView.addNode(rightRootNode);
                rightTreeView.expand(ROW_FIELD);
                rightTreeView.expand(COL_FIELD);
                rightTreeView.expand(IDX_FIELD);

            }
        }

        // The complete node trees are cached as JSON under each tree's control key after every
        // rebuild, so the cache always matches what was last drawn. This is the page cache that
        // search hands to TreeViewSearchTool.
        getPageCache().put(leftTreeView.getKey(), SerializationUtils.toJsonString(leftRootNode));
        getPageCache().put(rightTreeView.getKey(), SerializationUtils.toJsonString(rightRootNode));

    }

    /**
     * 添加节点
     *
     * @param selectedFiled 已选字段
     * @param fieldInfo     当前节点
     * @param leftNode      左树当前父节点
     * @param rightNode     右树当前父节点
     * @param parentId      父节点编号
     * @param defaultFiled  默认展示字段
     */
    private void addNode(Set<String> selectedFiled, FieldInfo fieldInfo, TreeNode leftNode, TreeNode rightNode, String parentId, Set<String> defaultFiled) {
        // A field goes right only if its number alias is in the given selected set, and an empty
        // set sends every field left. Only right nodes receive the default-show set, so only they
        // carry a label show type.
        if (CollectionUtils.isNotEmpty(selectedFiled) && selectedFiled.contains(fieldInfo.getNumberAlias())) {
            rightNode.addChild(transferTreeNode(parentId, fieldInfo, defaultFiled));
        } else {
            leftNode.addChild(transferTreeNode(parentId, fieldInfo, null));
        }
    }

    /**
     * 转换为节点对象
     *
     * @param parentId     父id
     * @param fieldInfo    当前字段
     * @param defaultFiled 默认展示字段
     * @return 树节点
     */
    private TreeNode transferTreeNode(String parentId, FieldInfo fieldInfo, Set<String> defaultFiled) {
        // The node id is the field's number alias, the same value stored in the scheme's selected
        // and default sets. The label is the locale value of the display name.
        TreeNode node = new TreeNode(parentId, fieldInfo.getNumberAlias(), fieldInfo.getDisplayName().getLocaleValue());
        // For example, with defaults {"a"}, a right node with alias "a" gets label show type 1 and
        // one with alias "b" gets 0. Left nodes are passed null and keep the TreeNode default.
        if (null != defaultFiled) {
            // 只有右侧树节点设置默认展示标记
            node.setLabelShowType(defaultFiled.contains(fieldInfo.getNumberAlias()) ? 1 : 0);
        }
        return node;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Each move does nothing when its tree has no selection; otherwise it updates a freshly
        // read scheme and caches it before rebuilding.
        if ("moveright".equals(operateKey)) {
            // 移动到右侧树
            TreeView leftTreeView = (TreeView) this.getControl(LEFT_TREE);
            // The selected nodes come back as maps; the helpers read their "id" and "parentid"
            // entries.
            List<Map<String, Object>> selectedNodes = leftTreeView.getTreeState().getSelectedNodes();
            if (!selectedNodes.isEmpty()) {
                // 重新构建对象存储数据
                DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
                // 添加左侧树节点到选择方案对象中
                addDisplaySchemeField(displaySchemeInfo, selectedNodes);
                // Writing back before initTree matters: initTree reads the scheme from the cache,
                // so skipping this step would redraw the old selection.
                getView().getPageCache().put(CACHE_DISPLAY_SCHEME, SerializationUtils.toJsonString(displaySchemeInfo));
                initTree();
            }
        } else if ("moveleft".equals(operateKey)) {
            // 移动到左侧树
            TreeView rightTreeView = (TreeView) this.getControl(RIGHT_TREE);
            List<Map<String, Object>> selectedNodes = rightTreeView.getTreeState().getSelectedNodes();
            if (!selectedNodes.isEmpty()) {
                DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
                // 从右树中删除
                removeDisplaySchemeField(displaySchemeInfo, selectedNodes);
                getView().getPageCache().put(CACHE_DISPLAY_SCHEME, SerializationUtils.toJsonString(displaySchemeInfo));
                initTree();
            }
        } else if ("enter".equals(operateKey)) {
            // 返回数据
            DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
            // The parent receives the scheme as JSON. If nothing was ever cached, this is an empty
            // new DisplaySchemeInfo.
            getView().returnDataToParent(SerializationUtils.toJsonString(displaySchemeInfo));
            getView().close();
        }
    }

    /**
     * 自定义事件，勾选指标是否默认展示
     *
     * @param e 自定义事件
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String eventName = e.getEventName();
        // The event arguments are JSON with the node id and a boolean value. True adds the id to
        // the default-show set and false removes it.
        if ("setDefault".equals(eventName)) {
            String param = e.getEventArgs();
            if (StringUtils.isNotEmpty(param)) {
                Map<String, Object> paramMap = SerializationUtils.fromJsonString(param, Map.class);
                DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
                if ((Boolean) paramMap.get("value")) {
                    displaySchemeInfo.getDefaultShowField().add((String) paramMap.get("id"));
                } else {
                    displaySchemeInfo.getDefaultShowField().remove((String) paramMap.get("id"));
                }
                // Only the cache is updated and the trees are not rebuilt, so label show types in
                // the cached node JSON change at the next initTree.
                getView().getPageCache().put(CACHE_DISPLAY_SCHEME, SerializationUtils.toJsonString(displaySchemeInfo));
            }
        }
    }

    /**
     * 添加选中节点到结构对象中
     *
     * @param displaySchemeInfo 显示方案配置对象
     * @param selectedNodes     待存入数据
     */
    private void addDisplaySchemeField(DisplaySchemeInfo displaySchemeInfo, List<Map<String, Object>> selectedNodes) {
        // Group nodes can be selected too; their parent is ROOT, which matches no branch, so they
        // add nothing.
        for (Map<String, Object> node : selectedNodes) {
            String parentId = node.get(PARENT_ID).toString();
            if (ROW_FIELD.equals(parentId)) {
                displaySchemeInfo.getSelectedRowField().add(node.get("id").toString());
            } else if (COL_FIELD.equals(parentId)) {
                displaySchemeInfo.getSelectedColField().add(node.get("id").toString());
            } else if (IDX_FIELD.equals(parentId)) {
                displaySchemeInfo.getSelectedIdxField().add(node.get("id").toString());
            }
        }
    }

    /**
     * 从结构对象中删除选中节点
     *
     * @param displaySchemeInfo 显示方案配置对象
     * @param selectedNodes     待删除数据
     */
    private void removeDisplaySchemeField(DisplaySchemeInfo displaySchemeInfo, List<Map<String, Object>> selectedNodes) {
        // Anything not under the column group is removed from both the row and indicator sets,
        // matching the merged selection built in initTree. The id is also dropped from the
        // default-show set, so a field moved back left keeps no default flag.
        for (Map<String, Object> node : selectedNodes) {
            String nodeId = node.get("id").toString();
            if (COL_FIELD.equals(node.get(PARENT_ID).toString())) {
                displaySchemeInfo.getSelectedColField().remove(nodeId);
            } else {
                // 逻辑为 删除行和指标中的维度
                displaySchemeInfo.getSelectedRowField().remove(nodeId);
                displaySchemeInfo.getSelectedIdxField().remove(nodeId);
            }
            displaySchemeInfo.getDefaultShowField().remove(nodeId);
        }
    }

    /**
     * 获取显示方案配置对象
     *
     * @return 显示方案配置对象
     */
    private DisplaySchemeInfo getDisplaySchemeInfo() {
        // A missing or empty cached value, or one that deserializes to null, yields a fresh empty
        // scheme, so callers never get null. Each call deserializes a new object, so changes last
        // only once they are written back to the cache.
        DisplaySchemeInfo displaySchemeInfo = null;
        String displaySchemeInfoStr = getView().getPageCache().get(CACHE_DISPLAY_SCHEME);
        if (StringUtils.isNotEmpty(displaySchemeInfoStr)) {
            displaySchemeInfo = SerializationUtils.fromJsonString(displaySchemeInfoStr, DisplaySchemeInfo.class);
        }
        if (null == displaySchemeInfo) {
            displaySchemeInfo = new DisplaySchemeInfo();
        }
        return displaySchemeInfo;
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both search boxes route to this plugin's search method, which tells them apart by
        // control key.
        Search leftSearch = (Search) this.getControl(LEFT_SEARCH);
        leftSearch.addEnterListener(this);
        Search rightSearch = (Search) this.getControl(RIGHT_SEARCH);
        rightSearch.addEnterListener(this);
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        String searchText = evt.getText();
        // Any source other than the left search box is treated as the right one.
        if (LEFT_SEARCH.equals(search.getKey())) {
            TreeView tv = (TreeView) getView().getControl(LEFT_TREE);
            TreeViewSearchTool.search(searchText, tv, getPageCache(), LEFT_TREE);
        } else {
            TreeView tv = (TreeView) getView().getControl(RIGHT_TREE);
            TreeViewSearchTool.search(searchText, tv, getPageCache(), RIGHT_TREE);
        }
    }
}
