/*
 * Lets the user keep several personal display schemes for one report. A tree lists the schemes
 * stored in hrptmc_userdispscm for this report and publish type, and a custom control shows and
 * edits the selected scheme. Handlers never read the control directly. They send it a request map
 * with an event name, and the control answers through customEvent with its scheme JSON, which
 * drives save, node switch, add or close. Shared state lives in the page cache: pkId is the shown
 * scheme, curModel its loaded JSON, and other keys hold the pending selection, the unsaved-new
 * flag, isChange and deleteIds.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.display;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.RptDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.UserDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDispScmEtyInitInfo;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * @Description 自定义展示方案
 */
public final class DisplaySchemePlugin extends AbstractFormPlugin implements TreeNodeClickListener, DisplayConstants, ReportManageConstants {
    /**
     * Page-cache key holding "true" while the shown scheme was created by add but not yet saved.
     * It makes checkDataChange always treat the page as changed, and checkNewDisplaySchm deletes
     * such a scheme when the user leaves it without saving. It is removed after a successful save.
     */
    private static final String CACHE_IS_ADDNEW = "CACHE_IS_ADDNEW";

    // 自定义空操作，调用时跳过权限校验
    private static final String OPTION_DONOTHING_DELETE = "donothing_delete";
    /**
     * Operation key run through localInvokeOperation after an edit, like the delete key above,
     * with right and data-permission checks switched off by operation variables.
     */
    private static final String OPTION_DONOTHING_UPDATE = "donothing_update";
    /**
     * Data helper bound to the user display scheme entity, used here for existence checks and
     * single loads by id.
     */
    private static final HRBaseServiceHelper DISPLAY_HELPER
            = new HRBaseServiceHelper("hrptmc_userdispscm");

    /**
     * The report id comes from the serialized config in the "data" custom parameter, so every call
     * deserializes that JSON again.
     */
    protected Long getReportId() {
        return getReportManageConfigInfo().getId();
    }

    protected String getSchemeId() {
        return (String) getPageCache().get("pkId");
    }

    /**
     * Falls back to "appMenu" when the parameter is absent. The value scopes which personal
     * schemes are queried, added and made default.
     */
    protected String getPublishType() {
        Object customPublishType = getView().getFormShowParameter().getCustomParam("CUSTOM_PARAM_PUBLISH_TYPE");
        if (customPublishType != null) {
            return String.valueOf(customPublishType);
        }
        return "appMenu";
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        TreeView schMTreeView = (TreeView) getView().getControl("schmtreeview");
        schMTreeView.addTreeNodeClickListener(this);
        // The add, edit and delete buttons all route to click.
        this.addClickListeners(new String[]{"btnedit", "btndelete", "btnadd"});
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // Builds the tree before first display, without the add-specific default-flag rule.
        buildSchTree(false);
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        String data = (String) getView().getFormShowParameter().getCustomParam("data");
        return SerializationUtils.fromJsonString(data, ReportManageConfigInfo.class);
    }

    public RptDisplaySchemeEtyInfo genEmptyUserDisplaySchemeInfo() {
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        return RptDisplaySchemeService.genEmptyDisplaySchemeEty(reportManageConfigInfo);
    }

    /**
     * Loads the user's schemes, picks the node to show and refreshes the tree and control. isAdd
     * is true only right after a scheme was added. When no scheme exists, the tree and control are
     * emptied instead.
     */
    private void buildSchTree(boolean isAdd) {
        DynamicObject[] userSchMs = ReportDisplayHelper.queryPersonalScheme(getReportId(), getPublishType());
        if (userSchMs == null || userSchMs.length == 0) {
            clearPageData();
            return;
        }

        // 构造展示方案树
        String waitSelectNodeId = (String) getPageCache().get("CACHE_SELECTED_NODE");
        // With no pending selection, the first queried scheme is shown.
        if (waitSelectNodeId == null) {
            waitSelectNodeId = userSchMs[0].getString("id");
        }
        final DynamicObject dynamicObject = DISPLAY_HELPER
                .loadSingle(Long.valueOf(waitSelectNodeId));

        refreshDisplaySchm(waitSelectNodeId);
        // Right after an add, a lone scheme is shown as default even if its stored flag is false.
        // For example, the first scheme a user creates gets the box ticked, so saving it stores it
        // as default. With two or more schemes the stored flag is used. This overrides the value
        // refreshDisplaySchm has just set.
        getModel().setValue("defaultscheme", isAdd && userSchMs.length == 1 || dynamicObject.getBoolean("defaultscheme"));
        getView().updateView("defaultscheme");
    }

    // 调用自定义控件，传入数据
    private void invokeControl(Object data) {
        // All data sent to the front end goes through setData on this control, whether a scheme to
        // show or an event request map.
        CustomControl customControl = (CustomControl) getView().getControl("customcontrolap");
        customControl.setData(data);
    }

    private void setCacheForDisplayInfo(FormShowParameter showParameter) {
        // Copies the serialized tree nodes from this page cache into the shared hrptmc app cache,
        // keyed by the new page's id plus "_schmNodes".
        IHRAppCache cache = HRAppCache.get("hrptmc");
        cache.put(showParameter.getPageId() + "_schmNodes", getView().getPageCache().get("schmNodes"));
    }

    /**
     * Also drops schmNodes, so validDisplayName blocks any save until the tree is built again.
     */
    private void clearPageData() {
        TreeView schmTreeView = (TreeView) getView().getControl("schmtreeview");
        schmTreeView.deleteAllNodes();
        getPageCache().remove("schmNodes");
        // 清空展示方案信息
        invokeControl(new RptDispScmEtyInitInfo("update", new RptDisplaySchemeEtyInfo()));
    }

    /**
     * After a successful save of a default scheme, the other defaults for the same publish type
     * are cleared, so only one stays default. The add-new marker is removed, so the scheme no
     * longer counts as unsaved. A null or failed result leaves the cache as it is.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final OperationResult operationResult = args.getOperationResult();
        if (operationResult == null) {
            return;
        }
        if (operationResult.isSuccess()) {
            if ("save".equals(args.getOperateKey())) {
                if (Boolean.TRUE.equals(getModel().getValue("defaultscheme"))) {
                    ReportDisplayHelper.cancelOtherDefaultScheme("hrptmc_userdispscm", getPublishType(),
                            Long.valueOf(getPageCache().get("pkId")));
                }
                getPageCache().remove(CACHE_IS_ADDNEW);
            }
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Clicks are not acted on here. The node id is parked in the cache and the control is
        // asked for its data, which comes back through customEvent "treeNodeClick" to
        // selectedNode.
        String nodeId = (String) evt.getNodeId();
        TreeView treeView = (TreeView) evt.getSource();

        if (HRStringUtils.equals(treeView.getKey(), "schmtreeview")) {
            getPageCache().put("nodeId", nodeId);
            getValue("treeNodeClick");
        }
    }

    /**
     * Sends a request map to the control, which replies with a custom event of the same name. The
     * timestamp makes every map differ, so two identical requests in a row still reach the control
     * as new data.
     */
    protected void getValue(String eventName) {
        Map<String, String> map = new HashMap<>();
        map.put("eventName", eventName); // 事件
        map.put("timeMillis", String.valueOf(System.currentTimeMillis())); // 防止连续两次点击时无法触发事件
        // 调用自定义控件
        invokeControl(map);
    }

    /**
     * value is the control's current scheme JSON, and clicking the shown scheme does nothing.
     * Otherwise the target is kept as waitNodeId for the confirm callback. The switch happens at
     * once only when nothing changed. Dropping CACHE_SELECTED_NODE makes the first scheme the
     * fallback in refreshDisplaySchm.
     */
    protected void selectedNode(String value) {
        String nodeId = getPageCache().get("nodeId");
        if (nodeId.equals(getSchemeId())) {
            return;
        }
        getPageCache().remove("CACHE_SELECTED_NODE");
        getPageCache().put("waitNodeId", nodeId);
        if (!checkDataChange("CALLBACK_CHECK_DATA_CHANGE_TREE", value)) {
            refreshDisplaySchm(nodeId);
        }
    }

    /**
     * Rebuilds the whole tree from the database, then selects schMId if that scheme still exists.
     * Otherwise it falls back to the cached selected node, then to the first scheme. For example,
     * a deleted schMId with no cached selection and schemes 11 and 12 selects 11. For the
     * selection it sets the default flag, records pkId and curModel, and sends the scheme to the
     * control. With nothing to select, pkId is removed.
     */
    private void refreshDisplaySchm(final String schMId) {
        DynamicObject[] userSchMs = ReportDisplayHelper.queryPersonalScheme(getReportId(), getPublishType());
        TreeView schMTreeView = (TreeView) getView().getControl("schmtreeview");

        String waitSelectNodeId = (String) getPageCache().get("CACHE_SELECTED_NODE");

        List<TreeNode> schMNodes = new ArrayList<>(userSchMs.length);
        for (DynamicObject schM : userSchMs) {
            Long id = schM.getLong("id");
            String name = schM.getString("name");
            TreeNode rootNode = new TreeNode("", String.valueOf(id), name);
            schMNodes.add(rootNode);

            if (waitSelectNodeId == null) {
                waitSelectNodeId = rootNode.getId();
            }
        }

        schMTreeView.deleteAllNodes();
        schMTreeView.addNodes(schMNodes);

        String selectNodeId = schMId;
        if (!DISPLAY_HELPER.isExists(Long.valueOf(selectNodeId))) {
            selectNodeId = waitSelectNodeId;
        }

        // 设置指定节点为选择状态
        if (selectNodeId != null) {
            DynamicObject dyObj = DISPLAY_HELPER.loadSingle(Long.valueOf(selectNodeId));
            boolean defaultScheme = dyObj != null && dyObj.getBoolean("defaultscheme");

            getModel().setValue("defaultscheme", defaultScheme);
            getView().updateView("defaultscheme");

            // schmNodes feeds validDisplayName and the app-cache copy for opened forms. It is
            // stored only when a node gets selected.
            getPageCache().put("schmNodes", SerializationUtils.serializeToBase64(schMNodes));
            TreeNode focusNode = new TreeNode("", selectNodeId, "");
            schMTreeView.focusNode(focusNode);
            // A missing record yields an empty scheme built from the report config rather than
            // null.
            RptDisplaySchemeEtyInfo userDisplaySchemeInfo = !Objects.isNull(dyObj) ?
                    UserDisplaySchemeService.getUserDisplaySchemeEtyInfo(dyObj) : genEmptyUserDisplaySchemeInfo();
            getPageCache().put("pkId", selectNodeId);
            // curModel is the baseline that checkDataChange compares the control's JSON against.
            getPageCache().put("curModel", SerializationUtils.toJsonString(userDisplaySchemeInfo));
            invokeControl(new RptDispScmEtyInitInfo("update", userDisplaySchemeInfo));
        } else {
            getPageCache().remove("pkId");
        }
    }

    // 主页面弹窗回调
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        switch (actionId) {
            case "addSchemeNameAndDesc":
                // The return value is cast to a name-and-description map. Both handlers ignore a
                // null map.
                Map<String, Object> returnDataAdd = (Map<String, Object>) evt.getReturnData();
                setDisplaySchemeBaseInfoAfterAdd(returnDataAdd);
                break;
            case "editDisplayScheme":
                Map<String, Object> returnData = (Map<String, Object>) evt.getReturnData();
                setDisplaySchemeBaseInfoAfterEdit(returnData);
                break;
            default:
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "btnadd":
                // When a scheme is shown, the control is first asked for its data, so unsaved
                // edits can be confirmed through customEvent "addScheme". When none is shown, the
                // form opens at once.
                if (StringUtils.isNotEmpty(getSchemeId())) {
                    getValue("addScheme");
                    break;
                }
                addDisplayScheme();
                break;
            case "btnedit":
                editDisplayScheme();
                break;
            case "btndelete":
                deleteDisplayScheme();
                break;
            default:
        }
    }

    private void deleteDisplayScheme() {
        if (!checkSelectedSchm()) {
            return;
        }
        // The id is cached because confirmCallBack runs in a later request and reads it back from
        // the page cache.
        getPageCache().put("CACHE_DELETE_DISPLAY_SCHEMA_ID", getSchemeId());
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("CALLBACK_DELETE", this);
        String confirmTip = ResManager.loadKDString("方案删除后将无法恢复，确定删除吗？",
                "DisplaySchemePlugin_8", "hrmp-hrptmc-formplugin");
        getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                confirmCallBacks);
    }

    private boolean checkSelectedSchm() {
        // pkId is absent when refreshDisplaySchm found nothing to select, so this also catches an
        // empty tree.
        if (getSchemeId() == null) {
            getView().showTipNotification(
                    ResManager.loadKDString("请选择方案或者新增方案后再操作。",
                            "DisplaySchemePlugin_9",
                            "hrmp-hrptmc-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * Creates the scheme record, makes it the pending selection and flags it as unsaved new. It
     * then writes empty entries for it and rebuilds the tree with isAdd, so refreshDisplaySchm
     * selects and shows the new scheme.
     */
    private void setDisplaySchemeBaseInfoAfterAdd(Map<String, Object> returnData) {
        if (returnData == null) {
            return;
        }
        DynamicObject dy = ReportDisplayHelper.addDisplayScheme("hrptmc_userdispscm", getReportId(),
                getPublishType(),
                returnData);
        getPageCache().put("CACHE_SELECTED_NODE", dy.getString("id"));
        getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
        RptDisplaySchemeEtyInfo userDisplaySchemeInfo = genEmptyUserDisplaySchemeInfo();
        UserDisplaySchemeService.updateDisplaySchemeEntry(dy.getLong("id"), userDisplaySchemeInfo, false);
        buildSchTree(true);
    }

    /**
     * Updates the name and description of the shown scheme and runs the no-op update operation on
     * the current data entity. It then renames and refocuses that one tree node in place, without
     * rebuilding the tree.
     */
    private void setDisplaySchemeBaseInfoAfterEdit(Map<String, Object> returnData) {
        if (returnData == null) {
            return;
        }
        String pkId = getSchemeId();
        // 修改用户维护的展示方案
        DynamicObject schmObj = ReportDisplayHelper.updateDisplayScheme(pkId, returnData);

        // Same option set as the delete path in confirmCallBack.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        new OperationServiceImpl().localInvokeOperation(OPTION_DONOTHING_UPDATE,
                new DynamicObject[]{getModel().getDataEntity()}, operateOption);

        TreeView schmTreeView = (TreeView) getView().getControl("schmtreeview");
        TreeNode currNode = new TreeNode("", pkId, schmObj.getString("name"));
        schmTreeView.updateNode(currNode);
        schmTreeView.focusNode(currNode);
    }

    /**
     * Opens the name-and-description form in a new main tab, and its result returns to
     * closedCallBack as "addSchemeNameAndDesc". The nodes are copied to the app cache after
     * showForm, keyed by this parameter's page id.
     */
    private void addDisplayScheme() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_displayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "addSchemeNameAndDesc"));
        showParameter.setCustomParam("type", "new");
        showParameter.setCaption(ResManager.loadKDString("新增方案", "DisplaySchemePlugin_10", "hrmp-hrptmc-formplugin"));
        this.getView().showForm(showParameter);
        setCacheForDisplayInfo(showParameter);
    }

    private void editDisplayScheme() {
        if (!checkSelectedSchm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_displayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "editDisplayScheme"));

        // Passes the current name in the user's locale, the id and the description as custom
        // parameters. The result returns to closedCallBack as "editDisplayScheme".
        long pkId = Long.parseLong(getSchemeId());
        DynamicObject schmObj = ReportDisplayHelper.queryUserDisplaySchemeObj(pkId);
        showParameter.setCustomParam("name", schmObj.getLocaleString("name").getLocaleValue());
        showParameter.setCustomParam("id", schmObj.get("id"));
        showParameter.setCustomParam("schemedesc", schmObj.get("schemedesc"));
        showParameter.setCaption(ResManager.loadKDString("编辑方案", "DisplaySchemePlugin_11", "hrmp-hrptmc-formplugin"));
        this.getView().showForm(showParameter);
        setCacheForDisplayInfo(showParameter);
    }

    /**
     * Saving takes two steps. "beforesave" only asks the control for its data. The control's
     * "beforeSave" reply caches that data and invokes "save", which is validated here. It then
     * writes the scheme entries with the current default flag. The saved data becomes the new
     * baseline, so closing prompts only for later edits. If validation fails, the save is
     * cancelled before anything is written.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        if ("beforesave".equals(opKey)) {
            getValue("beforeSave");
        } else if ("save".equals(opKey)) {
            if (!doValidBeforeSave()) {
                args.setCancel(true);
                return;
            }
            ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
            ReportManageService.addUserDispScmChg(reportManageConfigInfo.getId());
            getPageCache().remove("isChange");

            RptDisplaySchemeEtyInfo userDisplaySchemeInfo = SerializationUtils.fromJsonString(getPageCache()
                    .get("userDisplaySchemeInfo"), RptDisplaySchemeEtyInfo.class);
            getPageCache().put("curModel", SerializationUtils.toJsonString(userDisplaySchemeInfo));
            Boolean isDefaultScheme = (Boolean) getModel().getValue("defaultscheme");
            UserDisplaySchemeService.updateDisplaySchemeEntry(Long.parseLong(getSchemeId()), userDisplaySchemeInfo, isDefaultScheme);
        }
    }

    /**
     * Replies from the control, named after the request that getValue sent. Each one carries the
     * control's scheme JSON as its event args.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        if ("beforeSave".equals(e.getEventName())) {
            getPageCache().put("userDisplaySchemeInfo", e.getEventArgs());
            getView().invokeOperation("save");
        } else if ("treeNodeClick".equals(e.getEventName())) {
            selectedNode(e.getEventArgs());
        } else if ("addScheme".equals(e.getEventName())) {
            // If there are unsaved changes, a confirm dialog opens and the add waits for its
            // callback.
            if (!checkDataChange("CALLBACK_CHECK_DATA_CHANGE_ADD", e.getEventArgs())) {
                addDisplayScheme();
            }
        } else if ("closePage".equals(e.getEventName())) {
            if (!checkDataChange("CALLBACK_CHECK_DATA_CHANGE_CLOSE", e.getEventArgs())) {
                // Setting isChange to "false" lets the beforeClosed triggered by the close pass,
                // instead of asking the control again.
                getPageCache().put("isChange", "false");
                getView().invokeOperation("close");
            }
        }
    }

    private boolean doValidBeforeSave() {
        return checkSelectedSchm() && validDisplayName();
    }

    /**
     * Looks for duplicate non-empty scheme names in the cached tree nodes. For example, names A,
     * B, A put A in the repeat set and block the save with a notice. A missing or empty node cache
     * also blocks the save, with no message.
     */
    private boolean validDisplayName() {
        String schmNodes = getView().getPageCache().get("schmNodes");
        if (HRStringUtils.isEmpty(schmNodes)) {
            return false;
        }
        List<TreeNode> schMNodes = (List<TreeNode>) SerializationUtils.deSerializeFromBase64(schmNodes);
        if (CollectionUtils.isEmpty(schMNodes)) {
            return false;
        }
        Set<String> displayNameSet = Sets.newHashSetWithExpectedSize(schMNodes.size());
        Set<String> repeatDisplayNameSet = Sets.newHashSetWithExpectedSize(schMNodes.size());
        for (TreeNode treeNode : schMNodes) {
            String displayName = treeNode.getText();
            if(HRStringUtils.isEmpty(displayName)) {
                continue;
            }
            if (!displayNameSet.add(displayName)) {
                repeatDisplayNameSet.add(displayName);
            }
        }
        if (!CollectionUtils.isEmpty(repeatDisplayNameSet)) {
            String repeatNameTip = ResManager.loadKDString("显示名称%s已存在。",
                    "DisplaySchemePlugin_12", "hrmp-hrptmc-formplugin");
            getView().showTipNotification(String.format(Locale.ROOT, repeatNameTip, repeatDisplayNameSet));
            return false;
        }
        return true;
    }

    /**
     * Only Yes carries out an action. A delete runs the no-op delete operation, deletes the
     * scheme, clears the selection and rebuilds the tree. It also appends the id to deleteIds,
     * which beforeClosed returns to the parent. The discard dialogs first delete an unsaved new
     * scheme, then move to the waiting node or close.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String callBackId = evt.getCallBackId();
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            switch (callBackId) {
                case "CALLBACK_DELETE":
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("ishasright", "true");
                    operateOption.setVariableValue("skipCheckDataPermission", "true");
                    new OperationServiceImpl().localInvokeOperation(OPTION_DONOTHING_DELETE,
                            new DynamicObject[]{getModel().getDataEntity()}, operateOption);
                    String pkId = (String) getPageCache().get("CACHE_DELETE_DISPLAY_SCHEMA_ID");
                    ReportDisplayHelper.deleteRptDisplaySchemeById(Long.valueOf(pkId));
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                            "DisplaySchemePlugin_13", "hrmp-hrptmc-formplugin"));
                    getView().cacheFormShowParameter();
                    getPageCache().remove("pkId");
                    getPageCache().remove("CACHE_SELECTED_NODE");
                    getPageCache().remove(CACHE_IS_ADDNEW);
                    buildSchTree(false);
                    String deleteIdsStr = (String) this.getPageCache().get("deleteIds");
                    List<String> deleteIds = new ArrayList<>();
                    if (HRStringUtils.isNotEmpty(deleteIdsStr)) {
                        deleteIds = SerializationUtils.fromJsonStringToList(deleteIdsStr, String.class);
                    }
                    deleteIds.add(pkId);
                    this.getPageCache().put("deleteIds", SerializationUtils.toJsonString(deleteIds));
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_TREE":
                    checkNewDisplaySchm();
                    refreshDisplaySchm(getPageCache().get("waitNodeId"));
                    getPageCache().put("isChange", "false");
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_CLOSE":
                    checkNewDisplaySchm();
                    getPageCache().put("isChange", "false");
                    getView().invokeOperation("close");
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_ADD":
                    if (Boolean.TRUE.toString().equals(getPageCache().get(CACHE_IS_ADDNEW))) {
                        checkNewDisplaySchm();
                        getPageCache().remove("pkId");
                        getPageCache().remove("CACHE_SELECTED_NODE");
                        buildSchTree(false);
                    }
                    addDisplayScheme();
                    break;
                default:
            }
        } else {
            // On any other answer to a tree switch, focus returns to the scheme still loaded
            // rather than the clicked one.
            if ("CALLBACK_CHECK_DATA_CHANGE_TREE".equals(callBackId)) {
                String pkId = getSchemeId();
                TreeView treeView = (TreeView) getView().getControl("schmtreeview");
                TreeNode focusNode = new TreeNode("", String.valueOf(pkId), null);
                treeView.focusNode(focusNode);
            }
        }
    }

    /**
     * Deletes the shown scheme only if it was added and never saved, so discarding a new scheme
     * leaves no record behind.
     */
    private void checkNewDisplaySchm() {
        String pkId = getSchemeId();
        if (pkId == null) {
            return;
        }
        String isAddNew = getPageCache().get(CACHE_IS_ADDNEW);
        if (Boolean.TRUE.toString().equals(isAddNew)) {
            ReportDisplayHelper.deleteRptDisplaySchemeById(Long.valueOf(pkId));
            getPageCache().remove(CACHE_IS_ADDNEW);
        }
    }

    /**
     * Normalizes the control's JSON through a round trip via RptDisplaySchemeEtyInfo, so it
     * compares as a string with curModel, which was serialized the same way. A new unsaved scheme
     * always counts as changed. On a change, it shows a confirm with return-to-edit and
     * exit-directly buttons. It returns true so the caller waits for callBackId in
     * confirmCallBack.
     */
    private boolean checkDataChange(String callBackId, String value) {
        if (StringUtils.isNotEmpty(value)) {
            RptDisplaySchemeEtyInfo newRptInfo = SerializationUtils.fromJsonString(value, RptDisplaySchemeEtyInfo.class);
            value = SerializationUtils.toJsonString(newRptInfo);
        }
        Boolean isChange = "true".equals(getPageCache().get(CACHE_IS_ADDNEW)) || !value.equals(getPageCache().get("curModel"));
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑",
                    "DisplaySchemePlugin_14", "hrmp-hrptmc-formplugin"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出",
                    "DisplaySchemePlugin_15", "hrmp-hrptmc-formplugin"));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n"
                            + "若不保存，将丢失这些更改。",
                    "DisplaySchemePlugin_16", "hrmp-hrptmc-formplugin");
            // Turns literal backslash-r-backslash-n sequences in the loaded text into real line
            // breaks.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks,
                    btnNameMaps);
        }
        return isChange;
    }

    /**
     * With no scheme shown, the model is marked unchanged and the page closes. Otherwise, unless
     * isChange is "false", the close is cancelled and the control is asked for its data. Its
     * "closePage" reply then decides whether to prompt or close. Every allowed close returns the
     * ids of deleted schemes to the parent, or an empty list.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        String pkId = getSchemeId();
        if (HRStringUtils.isEmpty(pkId)) {
            getView().getModel().setDataChanged(false);
        } else {
            String isChange = (String) getPageCache().get("isChange");
            if (!"false".equals(isChange)) {
                getValue("closePage");
                evt.setCancel(true);
                return;
            }
        }
        String deleteIdsStr = (String) this.getPageCache().get("deleteIds");
        List<String> deleteIds = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(deleteIdsStr)) {
            deleteIds = SerializationUtils.fromJsonStringToList(deleteIdsStr, String.class);
        }
        getView().returnDataToParent(deleteIds);
    }
}
