/*
 * Builds a picker tree of HR clouds, their installed apps and those apps' first- and second-level
 * menus, and lets the user confirm one app or menu to hand back to the calling form.
 * renderMenuTree loads the clouds and apps once when the form is created. Menus are added lazily
 * by renderEntry each time a cloud or app node is clicked. The flat HRBizMenuTreeNode list
 * ("node_cache") and the view's TreeNode list ("treenode_cache") are kept in the page cache, and
 * each later event deserializes and updates them. The entry grid always shows the rows for the
 * node last clicked, and click reads the selected row back through its treeid.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.publish;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRCloudServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.entity.HRBizMenuTreeNode;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;

/**
 * @Description 已发布报表-选择业务菜单-插件
 */
public final class HRBizMenuTreePlugin extends AbstractFormPlugin implements HRPublishConstants, TreeNodeClickListener, RowClickEventListener {

    /**
     * Used only to log, at info level, exceptions swallowed while loading app metadata or runtime
     * apps.
     */
    private static final Log logger = LogFactory.getLog(HRBizMenuTreePlugin.class);

    /**
     * Without these registrations, the confirm button, tree node clicks and grid row clicks would
     * not reach click, treeNodeClick and entryRowClick.
     */
    @Override
    public void registerListener(EventObject evt) {
        addClickListeners("confirm");
        TreeView menuTree = this.getView().getControl("menutreeview");
        // 树节点点击事件
        menuTree.addTreeNodeClickListener(this);
        AbstractGrid grid = this.getControl("menuentryentity");
        // 分录行点击事件
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // The tree list is not returned here, so renderEntry must have already put
        // "treenode_cache" before treeNodeClick can read it.
        List<HRBizMenuTreeNode> nodes = renderMenuTree();
        this.getPageCache().put("node_cache", SerializationUtils.toJsonString(nodes));
    }

    /**
     * Rebuilds the entry grid for the node whose tree id is treeId, first expanding it into menus
     * if it is a cloud or app. It then pushes the tree to the view and stores both lists in the
     * page cache. nodes and treeNodes are changed in place. rootNode is non-null only on the first
     * render, and null for every click.
     */
    private void renderEntry(List<HRBizMenuTreeNode> nodes, List<TreeNode> treeNodes, TreeNode rootNode, String treeId) {
        IDataModel model = this.getModel();
        // 先清空原有的分录数据
        model.deleteEntryData("menuentryentity");
        // An unknown tree id leaves the grid empty and the tree and caches unchanged.
        HRBizMenuTreeNode currentNode = nodes.stream().filter(node -> StringUtils.equals(treeId, node.getTreeId())).findFirst().orElse(null);
        if (null == currentNode) {
            return;
        }

        // 业务菜单处理
        if ("cloudnode".equalsIgnoreCase(currentNode.getLevel())) {
            buildCloudMenu(treeNodes, nodes, currentNode);
        } else if ("appnode".equalsIgnoreCase(currentNode.getLevel())) {
            buildAppMenu(treeNodes, nodes, currentNode);
        }

        // 构建树节点
        TreeView menuTree = this.getView().getControl("menutreeview");
        // On a click the whole cached list, old nodes included, is sent again, so the root is
        // removed first and re-added together with all its descendants.
        if (rootNode == null) {
            // 清除之前的业务菜单
            menuTree.deleteNode("allmenus");
            menuTree.addNodes(treeNodes);

            // Focuses and reveals the clicked node so that it stays visible after the tree is
            // rebuilt.
            for (TreeNode treeNode : treeNodes) {
                if (HRStringUtils.equals(treeNode.getId(), treeId)) {
                    menuTree.focusNode(treeNode);
                    menuTree.showNode(treeNode.getId());
                    break;
                }
            }
        } else {
            menuTree.addNodes(treeNodes);
            menuTree.focusNode(rootNode);
            menuTree.showNode("allmenus");
        }
        // Caching after expansion lets the next click see the new menu children, so the existence
        // checks in buildCloudMenu and buildAppMenu skip apps already loaded.
        this.getPageCache().put("node_cache", SerializationUtils.toJsonString(nodes));
        this.getPageCache().put("treenode_cache", SerializationUtils.toJsonString(treeNodes));

        // Only direct children are listed. A cloud therefore shows its apps even when their menus
        // were just built, and the menus appear only after the app itself is clicked.
        List<HRBizMenuTreeNode> bizMenuTreeNodes = nodes.stream().filter(node -> StringUtils.equals(treeId, node.getParentTreeId())).collect(Collectors.toList());

        // App and menu nodes also list themselves in row 0 so they can be chosen directly. For
        // example, an app with three first-level menus gives four rows, with the app first. Root
        // and cloud rows show only their children.
        if ("appnode".equalsIgnoreCase(currentNode.getLevel()) || "firmenunode".equals(currentNode.getLevel())
                || "secmenunode".equals(currentNode.getLevel())) {
            bizMenuTreeNodes.add(0, currentNode);
        }
        if (bizMenuTreeNodes.isEmpty()) {
            return;
        }
        // Rows are created in one batch and filled by index, so row i always corresponds to
        // bizMenuTreeNodes[i].
        model.batchCreateNewEntryRow("menuentryentity", bizMenuTreeNodes.size());

        for (int i = 0; i < bizMenuTreeNodes.size(); i++) {
            HRBizMenuTreeNode node = bizMenuTreeNodes.get(i);
            // "level" holds the localized label for display, while "leveltype" keeps the raw code
            // that entryRowClick checks.
            model.setValue("level", getLevelName(node.getLevel()), i);
            model.setValue("leveltype", node.getLevel(), i);
            model.setValue("name", node.getName(), i);
            // "treeid" is the key click uses to find the selected node again in "node_cache".
            model.setValue("treeid", node.getTreeId(), i);
            model.setValue("pagenum", node.getPageNumber(), i);
        }
        this.getPageCache().put("treenode_cache", SerializationUtils.toJsonString(treeNodes));
    }


    /**
     * Maps a level code to its localized label. Any other code, including "allmenus", gives an
     * empty string. level must not be null, because a switch on a null string throws.
     */
    public String getLevelName(String level) {
        switch (level) {
            case "cloudnode":
                return ResManager.loadKDString("云节点", "HRBizMenuTreePlugin_0",
                        "hrmp-hrptmc-formplugin", new Object[0]);
            case "appnode":
                return ResManager.loadKDString("应用节点", "HRBizMenuTreePlugin_1",
                        "hrmp-hrptmc-formplugin", new Object[0]);
            case "firmenunode":
                return ResManager.loadKDString("一级菜单节点", "HRBizMenuTreePlugin_2",
                        "hrmp-hrptmc-formplugin", new Object[0]);
            case "secmenunode":
                return ResManager.loadKDString("二级菜单节点", "HRBizMenuTreePlugin_3",
                        "hrmp-hrptmc-formplugin", new Object[0]);
            default:
        }
        return StringUtils.EMPTY;
    }

    /**
     * Builds the root, cloud and app levels. It then calls renderEntry to show the root's children
     * and push the tree to the view, and returns the flat node list for caching.
     */
    private List<HRBizMenuTreeNode> renderMenuTree() {
        List<TreeNode> treeNodes = new ArrayList<>(10);
        List<HRBizMenuTreeNode> nodes = new ArrayList<>(10);

        String rootNodeTitle = ResManager.loadKDString("HR领域云", "HRBizMenuTreePlugin_4",
                "hrmp-hrptmc-formplugin", new Object[0]);

        TreeNode rootNode = new TreeNode("", "allmenus", rootNodeTitle);
        treeNodes.add(rootNode);
        // The root uses "allmenus" as its tree id, id, number and level, and it has no parent and
        // no return data.
        HRBizMenuTreeNode allTreeNode = new HRBizMenuTreeNode("allmenus", StringUtils.EMPTY, "allmenus", "allmenus", rootNodeTitle, "allmenus", StringUtils.EMPTY, null);
        nodes.add(allTreeNode);

        DynamicObject[] hrClouds = HRCloudServiceHelper.getAllHRClouds();
        // The HR clouds' ids restrict which devportal cloud records getSysRuntimeCloud loads.
        List<Object> hrCloudIds = Arrays.stream(hrClouds).map(hrCloud -> hrCloud.getString("cloud.id")).collect(Collectors.toList());
        // 获取菜单树
        QFilter qFilter = new QFilter("id", "in", hrCloudIds);
        List<String> clouds = getSysRuntimeCloud(qFilter);
        // When no cloud has installed apps (null or an empty list), the tree holds only the root
        // and the grid stays empty.
        if (CollectionUtils.isNotEmpty(clouds)) {
            // Each HR cloud is paired with the runtime cloud that has the same id. A cloud with no
            // installed apps has no JSON entry and is therefore not shown.
            for (DynamicObject hrCloud : hrClouds) {
                for (String cloud : clouds) {
                    String bizCloudId = hrCloud.getString("cloud.id");
                    String bizCloudName = hrCloud.getString("cloud.name");
                    String bizCloudNumber = hrCloud.getString("cloud.number");
                    // Suffixes keep cloud and app tree ids apart even when the raw ids are equal.
                    // For example, a cloud id of 123 gives "123_bizcldid".
                    String cloudTreeId = bizCloudId + "_bizcldid";
                    JSONObject appAndCloudInfo = JSONObject.parseObject(cloud);
                    JSONObject cloudInfo = appAndCloudInfo.getJSONObject("cloudinfo");
                    String bizCloudIdStr = cloudInfo.getString("id");
                    // 当菜单树中的云id与人力系统云id相同时再生成菜单树；
                    if (!StringUtils.equals(bizCloudIdStr, bizCloudId)) {
                        continue;
                    }
                    TreeNode cloudNode = new TreeNode("allmenus", cloudTreeId, bizCloudName);
                    HRBizMenuTreeNode cloudTreeNode = new HRBizMenuTreeNode(cloudTreeId, "allmenus", bizCloudId, bizCloudNumber, bizCloudName, "cloudnode", StringUtils.EMPTY, null);
                    treeNodes.add(cloudNode);
                    nodes.add(cloudTreeNode);

                    // appsinfo holds the app entries collected by getSysRuntimeCloud for this
                    // cloud. handlerNodes parses each one as a JSON object.
                    JSONArray appInfos = appAndCloudInfo.getJSONArray("appsinfo");
                    handlerNodes(appInfos, treeNodes, nodes, cloudTreeId, bizCloudId, bizCloudNumber, bizCloudName);
                }
            }
        }
        // The root is passed in, so renderEntry adds the nodes without deleting and focuses the
        // root.
        renderEntry(nodes, treeNodes, rootNode, "allmenus");

        return nodes;
    }

    /**
     * Adds one app node under cloudTreeId for each runtime app entry. Each entry is a JSON string
     * with id, number and name.
     */
    private void handlerNodes(JSONArray appInfos, List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, String cloudTreeId,
                              String bizCloudId, String bizCloudNumber, String bizCloudName) {
        for (int i = 0; i < appInfos.size(); i++) {
            JSONObject appInfo = JSONObject.parseObject(appInfos.getString(i));
            String bizAppId = appInfo.getString("id");
            String bizAppNumber = appInfo.getString("number");
            String bizAppName = appInfo.getString("name");
            // For example, app id 456 gives "456_bizappid", which is the parent tree id of that
            // app's first-level menus.
            String appTreeId = bizAppId + "_bizappid";
            TreeNode appNode = new TreeNode(cloudTreeId, appTreeId, bizAppName);
            treeNodes.add(appNode);

            // The cloud fields in this map are what buildOneMenu later reads, and click returns
            // the map to the parent when an app is chosen.
            Map<String, Object> appReturnData = new HashMap<>(16);
            appReturnData.put("level", "appnode");
            appReturnData.put("cloudid", bizCloudId);
            appReturnData.put("cloudnumber", bizCloudNumber);
            appReturnData.put("cloudname", bizCloudName);
            appReturnData.put("appid", bizAppId);
            appReturnData.put("appnumber", bizAppNumber);
            appReturnData.put("appname", bizAppName);
            HRBizMenuTreeNode appTreeNode = new HRBizMenuTreeNode(appTreeId, cloudTreeId, bizAppId, bizAppNumber, bizAppName, "appnode", StringUtils.EMPTY, appReturnData);
            nodes.add(appTreeNode);
        }
    }

    /**
     * Expands every app under a cloud node that has no children yet. Apps expanded earlier are not
     * loaded again.
     */
    private void buildCloudMenu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, HRBizMenuTreeNode node) {
        String treeId = node.getTreeId();
        List<HRBizMenuTreeNode> list = Lists.newArrayListWithExpectedSize(nodes.size());
        for (HRBizMenuTreeNode hrBizMenuTreeNode : nodes) {
            if (HRStringUtils.equals(hrBizMenuTreeNode.getParentTreeId(), treeId)) {
                list.add(hrBizMenuTreeNode);
            }
        }
        // An app that already has children in nodes is skipped, so clicking the same cloud twice
        // adds no duplicates.
        for (HRBizMenuTreeNode hrBizMenuTreeNode : list) {
            boolean isExist = false;
            for (HRBizMenuTreeNode bizMenuTreeNode : nodes) {
                if (HRStringUtils.equals(bizMenuTreeNode.getParentTreeId(), hrBizMenuTreeNode.getTreeId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                buildOneMenu(treeNodes, nodes, hrBizMenuTreeNode);
            }
        }
    }

    /**
     * Expands a single app node unless it already has children, so repeated clicks do not add
     * menus twice.
     */
    private void buildAppMenu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, HRBizMenuTreeNode node) {
        boolean isExist = false;
        for (HRBizMenuTreeNode bizMenuTreeNode : nodes) {
            if (HRStringUtils.equals(bizMenuTreeNode.getParentTreeId(), node.getTreeId())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            buildOneMenu(treeNodes, nodes, node);
        }
    }

    /**
     * 菜单树业务处理
     *
     * @param treeNodes
     * @param nodes
     * @param node
     */
    private void buildOneMenu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, HRBizMenuTreeNode node) {
        // node must be an app node, because only app nodes carry the return data map whose cloud
        // fields are read below. Root and cloud nodes carry null.
        String bizAppId = node.getId();
        String bizAppName = node.getName();
        String bizAppNumber = node.getNumber();
        String appTreeId = node.getTreeId();
        Map<String, Object> returnDataMap = node.getReturnData();
        String bizCloudId = (String) returnDataMap.get("cloudid");
        String bizCloudNumber = (String) returnDataMap.get("cloudnumber");
        String bizCloudName = (String) returnDataMap.get("cloudname");

        // If loading the app metadata fails, the exception is logged and the app gets no menus.
        // Because no children are added, a later click tries again.
        AppMetadata appMeta = null;
        try {
            appMeta = BizAppServiceHelp.getAppMetaByID(bizAppId);
        } catch (Exception e) {
            logger.info(String.valueOf(e));
        }

        if (appMeta == null) {
            return;
        }

        List<AppMenuElement> menus = appMeta.getAppMenus();
        // Collects the ids accepted as first-level menus so that handlerLv2Menu can attach only
        // their direct children.
        Set<String> firstLevelMenuIdSets = Sets.newHashSetWithExpectedSize(menus.size());
        // 按菜单id获取缓存中的菜单信息
        Map<String, AppMenuInfo> menuInfoMap = AppMetadataCache.getAppMenusInfoByAppId(bizAppId).stream().collect(Collectors.toMap(AppMenuInfo::getId, m -> m, (a, b) -> a));

        // 以缓存中的菜单信息修正父菜单id
        menus.forEach(menu -> {
            // The parent id from the metadata cache overrides the one in the app metadata. Menus
            // absent from the cache keep their own parent id.
            AppMenuInfo menuInfo = menuInfoMap.get(menu.getId());
            if (menuInfo != null) {
                menu.setParentId(menuInfo.getParentId());
            }
        });
        // 无名菜单
        String unknownName = ResManager.loadKDString("无名菜单", "HRBizMenuTreePlugin_5",
                "hrmp-hrptmc-formplugin", new Object[0]);
        Map<String, Object> baseData = new HashMap<>(8);
        baseData.put("cloudid", bizCloudId);
        baseData.put("cloudnumber", bizCloudNumber);
        baseData.put("cloudname", bizCloudName);
        baseData.put("appid", bizAppId);
        baseData.put("appnumber", bizAppNumber);
        baseData.put("appname", bizAppName);

        for (AppMenuElement menu : menus) {
            // Only menus whose visible flag is "true" or "1", ignoring case, are listed. The same
            // test is used for second-level menus.
            if (!"true".equalsIgnoreCase(menu.getVisible()) && !"1".equalsIgnoreCase(menu.getVisible())) {
                continue;
            }
            // A first-level menu has either no parent or the app id as its parent. Deeper menus
            // are skipped here.
            if (!StringUtils.isBlank(menu.getParentId()) && !StringUtils.equals(menu.getParentId(), bizAppId)) {
                continue;
            }
            String menuId = menu.getId();
            String menuNumber = menu.getNumber();
            firstLevelMenuIdSets.add(menuId);
            // A missing or null name falls back to the localized placeholder name.
            String menuName = menu.getName() != null ? menu.getName().getLocaleValue() : null;
            menuName = (menuName != null) ? menuName : unknownName;
            // Each node gets its own copy of baseData, so the level and menu keys added here do
            // not leak between nodes.
            Map<String, Object> returnData = new HashMap<>(baseData);
            returnData.put("level", "firmenunode");
            returnData.put("menuid", menuId);
            returnData.put("menunumber", menuNumber);
            returnData.put("menuname", menuName);

            // A menu's tree id is its raw menu id without a suffix, and its parent is the app's
            // tree id.
            TreeNode firstMenuNode = new TreeNode(appTreeId, menuId, menuName);
            firstMenuNode.setData(returnData);
            treeNodes.add(firstMenuNode);
            // The menu's form number is stored with the node. click refuses menus that carry one.
            nodes.add(new HRBizMenuTreeNode(menuId, appTreeId, menuId, menuNumber, menuName, "firmenunode", menu.getFormNumber(), returnData));
        }
        Map<String, AppMenuElement> menuMap = appMeta.getMapMenus();

        handlerLv2Menu(treeNodes, nodes, menus, menuMap, firstLevelMenuIdSets, baseData);
    }

    /**
     * 生成二级菜单节点
     *
     * @param treeNodes
     * @param nodes
     * @param menus
     * @param menuMap
     * @param firstLevelMenuIdSets
     * @param baseData
     */
    private void handlerLv2Menu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, List<AppMenuElement> menus,
                                Map<String, AppMenuElement> menuMap, Set<String> firstLevelMenuIdSets, Map<String, Object> baseData) {
        // 无名菜单
        String unknownName = ResManager.loadKDString("无名菜单", "HRBizMenuTreePlugin_5",
                "hrmp-hrptmc-formplugin", new Object[0]);
        // 生成二级菜单
        for (AppMenuElement menu : menus) {
            // Adds second-level menus, meaning visible menus whose parent was accepted as first
            // level. Menus nested deeper never appear in the tree.
            if (!"true".equalsIgnoreCase(menu.getVisible()) && !"1".equalsIgnoreCase(menu.getVisible())) {
                continue;
            }
            if (StringUtils.isBlank(menu.getParentId()) || !firstLevelMenuIdSets.contains(menu.getParentId())) {
                continue;
            }
            String menuId = menu.getId();
            String menuNumber = menu.getNumber();

            String parentId = menu.getParentId();
            // The parent's number and name come from the metadata map and default to empty when
            // the parent is not found there.
            AppMenuElement parentMenu = menuMap.get(parentId);
            String parentNumber = parentMenu != null ? parentMenu.getNumber() : StringUtils.EMPTY;
            String parentName = parentMenu != null && parentMenu.getName() != null ? parentMenu.getName().getLocaleValue() : StringUtils.EMPTY;
            String menuName = menu.getName() != null ? menu.getName().getLocaleValue() : null;
            menuName = (menuName != null) ? menuName : unknownName;
            Map<String, Object> returnData = new HashMap<>(baseData);
            returnData.put("level", "secmenunode");
            // For a second-level node, menuid, menunumber and menuname describe the parent menu,
            // and the *2 keys describe the node itself.
            returnData.put("menuid", parentId);
            returnData.put("menunumber", parentNumber);
            returnData.put("menuname", parentName);
            returnData.put("menuid2", menuId);
            returnData.put("menunumber2", menuNumber);
            returnData.put("menuname2", menuName);
            // The parent tree id is the raw parent menu id, which matches the first-level node's
            // tree id set in buildOneMenu.
            treeNodes.add(new TreeNode(parentId, menuId, menuName));
            nodes.add(new HRBizMenuTreeNode(menuId, parentId, menuId, menuNumber, menuName, "secmenunode", menu.getFormNumber(), returnData));
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Both lists are read back from the page cache on each click, because renderEntry changes
        // and stores them again.
        String nodeId = evt.getNodeId().toString();
        String nodeCache = this.getPageCache().get("node_cache");
        List<HRBizMenuTreeNode> nodes = SerializationUtils.fromJsonStringToList(nodeCache, HRBizMenuTreeNode.class);

        String treeNodeCache = this.getPageCache().get("treenode_cache");
        List<TreeNode> treeNodes = SerializationUtils.fromJsonStringToList(treeNodeCache, TreeNode.class);

        // A null rootNode makes renderEntry rebuild the tree and focus the clicked node.
        renderEntry(nodes, treeNodes, null, nodeId);
        // 清除分录选中数据
        AbstractGrid grid = this.getView().getControl("menuentryentity");
        // The rows have just been replaced, so any focus left from the previous list would point
        // at the wrong node.
        grid.clearEntryState();
    }

    @Override
    public void click(EventObject evt) {
        // Only the confirm button is handled. Other click sources are ignored.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (!"confirm".equalsIgnoreCase(key)) {
            return;
        }
        // 到分录找相关的应用信息
        AbstractGrid grid = this.getView().getControl("menuentryentity");
        // A focus row of -1 means no row is selected.
        int row = grid.getEntryState().getFocusRow();
        if (-1 == row) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择一行。", "HRBizMenuTreePlugin_6",
                            "hrmp-hrptmc-formplugin", new Object[0]), 2000);
            return;
        }

        String treeId = (String) this.getModel().getValue("treeid", row);
        String nodeCache = this.getPageCache().get("node_cache");
        List<HRBizMenuTreeNode> nodes = SerializationUtils.fromJsonStringToList(nodeCache, HRBizMenuTreeNode.class);
        // The node is looked up by the row's treeid in the cached list, which also holds menus
        // added by earlier expansions.
        HRBizMenuTreeNode currentNode = nodes.stream().filter(node -> StringUtils.equals(node.getTreeId(), treeId)).findFirst().orElse(null);
        if (null == currentNode) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择一行。", "HRBizMenuTreePlugin_6",
                            "hrmp-hrptmc-formplugin", new Object[0]), 2000);
            return;
        }
        String level = currentNode.getLevel();
        // The root and cloud rows cannot be returned. Only app, first-level and second-level menu
        // nodes can.
        if (!"appnode".equalsIgnoreCase(level) && !"firmenunode".equalsIgnoreCase(level) && !"secmenunode".equalsIgnoreCase(level)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择应用或菜单节点。", "HRBizMenuTreePlugin_7",
                            "hrmp-hrptmc-formplugin", new Object[0]), 2000);
            return;
        }

        // The map belongs to the freshly deserialized list, so adding the caller's parameters here
        // does not change the cached copy.
        Map<String, Object> returnData = currentNode.getReturnData();
        // The name, number and rptManageId custom parameters from the form's show parameters are
        // passed back unchanged with the selection.
        returnData.put("name", this.getView().getFormShowParameter().getCustomParam("name"));
        returnData.put("number", this.getView().getFormShowParameter().getCustomParam("number"));
        returnData.put("rptManageId", this.getView().getFormShowParameter().getCustomParam("rptManageId"));

        // Apps are returned without the page check, which applies only to menu nodes.
        if ("appnode".equalsIgnoreCase(level)) {
            this.getView().returnDataToParent(returnData);
            this.getView().close();
            return;
        }
        String pageNumber = currentNode.getPageNumber();
        // A menu that already has a page bound is refused, and the form stays open.
        if (StringUtils.isNotBlank(pageNumber)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先解绑菜单绑定的页面，再发布报表菜单。", "HRBizMenuTreePlugin_8",
                            "hrmp-hrptmc-formplugin", new Object[0]));
            return;
        }
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    /**
     * Only warns when the clicked row is the root or a cloud. Selection and return are handled by
     * click.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        if (-1 == row) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择一行。", "HRBizMenuTreePlugin_6",
                            "hrmp-hrptmc-formplugin", new Object[0]), 2000);
            return;
        }
        // Reads the raw level code, not the localized label shown in the "level" column.
        String level = (String) this.getModel().getValue("leveltype", row);
        if (!"appnode".equalsIgnoreCase(level) && !"firmenunode".equalsIgnoreCase(level) && !"secmenunode".equalsIgnoreCase(level)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择应用或菜单节点。", "HRBizMenuTreePlugin_7",
                            "hrmp-hrptmc-formplugin", new Object[0]), 2000);
            return;
        }
    }

    /**
     * 获取云下已安装应用列表
     *
     * @param qFilter 参数
     * @return 数据
     */
    private List<String> getSysRuntimeCloud(QFilter qFilter) {
        // Loads the cloud records matching qFilter, ordered by sequence. Each cloud that has
        // runtime apps becomes one JSON string holding "cloudinfo" (id, number, name, sequence)
        // and "appsinfo".
        String selectFields = "id, sequence, number, name";
        List<String> info = new ArrayList<>();
        Map<Object, DynamicObject> cloudMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizcloud", selectFields, qFilter.toArray(), "sequence");
        // Returns null rather than an empty list when no cloud matches, and renderMenuTree tests
        // for both cases.
        if (cloudMap == null || cloudMap.size() == 0) {
            return null;
        }
        // One JSON object is reused for every cloud. It is serialized into info before the next
        // cloud overwrites its keys, so the clear below does not affect strings already stored.
        JSONObject cloudValue = new JSONObject();
        for (DynamicObject cloud : cloudMap.values()) {
            try {
                String cloudId = cloud.getString("id");
                // 获取云下已安装的运行时应用
                List<String> appsInfo = BizAppServiceHelp.getRuntimeMainConsoleInfoByCloudId(cloudId);

                JSONObject cloudInfo = new JSONObject();
                // 当云下没有安装应用时，对应的云节点不显示；
                if (appsInfo == null || appsInfo.size() <= 0) {
                    continue;
                }
                Short sequence = (short) cloud.getInt("sequence");
                cloudInfo.put("id", cloudId);
                cloudInfo.put("number", cloud.getString("number"));
                cloudInfo.put("name", cloud.getLocaleString("name").getLocaleValue());
                cloudInfo.put("sequence", sequence);
                cloudValue.put("cloudinfo", cloudInfo);
                cloudValue.put("appsinfo", appsInfo);
                info.add(cloudValue.toJSONString());
                cloudInfo.clear();
            } catch (Exception e) {
                logger.info(String.valueOf(e));
            }
        }
        return info;
    }
}
