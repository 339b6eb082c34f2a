/*
 * Runs the dialog that creates or edits a report header. beforeBindData fills the form either from
 * a serialized header passed by the parent or from default cloud and org parameters. The cloud and
 * analysis-object pickers are narrowed or redirected to a tree selector. The "enter" operation
 * runs a chain of number and name checks, then sends a ReportBillHeadInfo back to the parent. The
 * page cache carries the temporary file-source table name, the source report id and an "ok" marker
 * between these events, and pageRelease reads them so ReportFileSourceService can decide whether
 * to clear the temporary table data.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.filesource.ReportFileSourceService;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.util.LocaleStringUtils;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

/**
 * 报表新建/编辑弹窗插件：校验编码与名称，并将报表表头信息返回给父页面
 */
public final class ReportNewEditPlugin extends HRDataBaseEdit implements ReportManageConstants, BeforeF7SelectListener{

    private static final Log LOGGER = LogFactory.getLog(ReportNewEditPlugin.class);
    
    /**
     * Action id shared by both ways of opening the analysis-object tree selector, so
     * closedCallBack recognises its result whichever way it was opened.
     */
    private static final String OPEN_AN_OBJ_TREE_F7 = "openAnObjTreeF7";
    
    /**
     * Operation key that triggers validation and the return of the header to the parent.
     */
    private static final String OP_ENTER = "enter";
    
    /**
     * Source-method value of an F7 event raised by clicking the field; only that case is
     * redirected to the tree selector instead of the standard list.
     */
    private static final String CLICK = "click";
    
    /**
     * Page-cache key for the temporary file-source table name; only beforeBindData writes it, and
     * it is passed to the selector as lastTableName, copied into the returned header and read at
     * page release.
     */
    private static final String PAGE_CACHE_TABLENAME = "tableName";
    
    /**
     * Page-cache key for the source report id; written only when the incoming header has a
     * non-empty id, and removed whenever the analysis object changes.
     */
    private static final String PAGE_CACHE_SRCRPTID = "srcRptId";
    
    /**
     * Page-cache key whose value becomes "ok" just before data is returned; it stays unset
     * otherwise, and pageRelease passes either state on to the file-source service.
     */
    private static final String PAGE_CACHE_OPTION = "option";
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //云字段、分析对象：F7选择前处理
        BasedataEdit cloudEdit = this.getView().getControl("cloud");
        cloudEdit.addBeforeF7SelectListener(this);
        BasedataEdit anObjEdit = this.getView().getControl("anobj");
        anObjEdit.addBeforeF7SelectListener(this);
        //分析对象：点击时打开f7界面
        this.addClickListeners("anobj");
    }
    
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // The checks below run in a fixed order and each stops at the first failure by cancelling
        // the operation and returning, so only one tip is shown at a time. The existence lookups
        // run in every status, but their results only block the operation when the dialog is in
        // ADDNEW status.
        if (OP_ENTER.equals(operate.getOperateKey())) {
            //判断编码和名称有没有重复
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            String number = (String) this.getModel().getValue("number");
            String name = this.getModel().getDataEntity().getLocaleString("name").getLocaleValue();
            boolean isNumber = ReportManageService.isExistsRptNumber(number);
            boolean isName = ReportManageService.isExistsRptName(name);
            if (status == OperationStatus.ADDNEW) {
                if(isNumber && isName) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("“对象名称”和“对象编码”已存在。", "ReportNewEditPlugin_10", "hrmp-hrptmc-formplugin", new Object[0]), number));
                    args.setCancel(true);
                    return;
                } else if (isNumber) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("“编码” 值 “%s” 已存在，请输入其他值。", "ReportNewEditPlugin_8", "hrmp-hrptmc-formplugin", new Object[0]), number));
                    args.setCancel(true);
                    return;
                } else if (isName) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("“名称” 值 “%s” 已存在，请输入其他值。", "ReportNewEditPlugin_9", "hrmp-hrptmc-formplugin", new Object[0]), name));
                    args.setCancel(true);
                    return;
                }
            }
            // Character checks come before the prefix, suffix, underscore and length rules, so a
            // number with bad characters always gets this message rather than a later one.
            if (!ReportCommonUtils.validateNumber(number)) {
                this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码仅支持英文大小写、数字与下划线。", "ReportNewEditPlugin_11", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
                args.setCancel(true);
                return;
            }
            //编码前缀校验
            if (ReportCommonUtils.validateNumberByISVIsKD()) {
                if(!number.startsWith("kdhr_")) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码以%s开头，仅支持英文大小写、数字与下划线。", "ReportNewEditPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
                    args.setCancel(true);
                    return;
                }
            } else {
                if (number.startsWith("kdhr_")) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码禁止以%s开头，仅支持英文小写、数字与下划线。", "ReportNewEditPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
                    args.setCancel(true);
                    return;
                }
            }
            if (number.endsWith("_devportal")) {
                this.getView().showTipNotification(ResManager.loadKDString("为了区分svn脚本文件命名，编码不能以“_devportal”结尾。", "ReportNewEditPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            
            //不能“_”开头或者结尾
            if (number.startsWith("_") || number.endsWith("_")) {
                this.getView().showTipNotification(ResManager.loadKDString("编码不能以下划线开头或结尾。", "ReportNewEditPlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //不能超过25位
            if (number.length() > 25) {
                this.getView().showTipNotification(ResManager.loadKDString("编码长度不能超过25。", "ReportNewEditPlugin_7", "hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //检查编码和名称
            HRReportPublishMenuService service = new HRReportPublishMenuService(number, name);
            String msg = service.checkNumberAndName();
            if (msg != null){
                this.getView().showTipNotification(msg);
                args.setCancel(true);
                return;
            }
            // The header re-reads number from the model and takes name through LocaleStringUtils,
            // so the returned name keeps its multi-language form rather than only the
            // current-language value checked above.
            ReportBillHeadInfo reportBillHeadInfo = new ReportBillHeadInfo();
            DynamicObject orgDy = (DynamicObject)this.getModel().getValue("createorg");
            reportBillHeadInfo.setCreateOrgId(orgDy.getLong("id"));
            reportBillHeadInfo.setNumber((String) this.getModel().getValue("number"));
            reportBillHeadInfo.setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
            reportBillHeadInfo.setCloudId((String) this.getModel().getDataEntity().getDynamicObject("cloud").getPkValue());
            reportBillHeadInfo.setAnObjId((Long) this.getModel().getDataEntity().getDynamicObject("anobj").getPkValue());
            reportBillHeadInfo.setDescription(LocaleStringUtils.getLocaleString(this.getModel().getValue("description")));
            //从缓存中取临时表名
            reportBillHeadInfo.setFileSourceTableName(this.getPageCache().get(PAGE_CACHE_TABLENAME));
            //设置原报表id
            String srcRptId = this.getPageCache().get(PAGE_CACHE_SRCRPTID);
            if(StringUtils.isNotEmpty(srcRptId)) {
                reportBillHeadInfo.setSrcRptId(Long.parseLong(srcRptId));
            }
            //标记操作类型
            this.getPageCache().put(PAGE_CACHE_OPTION, "ok");
            this.getView().returnDataToParent(reportBillHeadInfo);
        }
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // A plain click opens the tree selector without passing the current object; its result
        // comes back through closedCallBack under the shared action id.
        if ("anobj".equals(key)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hrptmc_selanobjtreef7");
            showParameter.setCaption(ResManager.loadKDString("选择分析对象", "ReportNewEditPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, OPEN_AN_OBJ_TREE_F7));
            this.getView().showForm(showParameter);
        }
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        // The cloud picker is limited to the ids found through the "cloud.id" path of hbss_cloud
        // records, applied as an "in" filter on the list.
        if (HRStringUtils.equals(fieldKey, "cloud")) {
            //仅可选择业务云配置中的云
            HRBaseServiceHelper cloudHelper = new HRBaseServiceHelper("hbss_cloud");
            DynamicObject[] clouds = cloudHelper.query("cloud,index", new QFilter[]{}, "index asc");
            List<String> bizCloudIdList = Arrays.stream(clouds).map(el -> el.getString("cloud.id")).collect(Collectors.toList());
            ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("id","in", bizCloudIdList));
        } else if (HRStringUtils.equals(fieldKey, "anobj")) {
            String sourceMethod = event.getSourceMethod();
            // Only a click-originated F7 is replaced by the tree selector, and the standard list
            // is cancelled so just one window opens; other source methods keep the default list.
            if (CLICK.equals(sourceMethod)) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hrptmc_selanobjtreef7");
                showParameter.setCaption(ResManager.loadKDString("选择分析对象", "ReportNewEditPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                DynamicObject anObj = (DynamicObject)this.getModel().getValue("anobj");
                // The current object id and the cached table name are passed to the selector only
                // when an analysis object is already chosen.
                if (null != anObj)  {
                    showParameter.setCustomParam("anObjId", anObj.getPkValue());
                    showParameter.setCustomParam("lastTableName", this.getPageCache().get(PAGE_CACHE_TABLENAME));
                }
                showParameter.setCloseCallBack(new CloseCallBack(this, OPEN_AN_OBJ_TREE_F7));
                this.getView().showForm(showParameter);
                event.setCancel(true);
            }
        }
    }
    
    
    
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // A billHeadInfo parameter means an existing header: it is parsed from JSON and copied
        // into the model and page cache. Without it only focusCloudId and createorg are applied,
        // createorg arriving as a string that is converted to Long.
        Object billHead = parameter.getCustomParam("billHeadInfo");
        if (null != billHead) {
            ReportBillHeadInfo reportBillHeadInfo = (ReportBillHeadInfo)SerializationUtils.fromJsonString(billHead.toString(), ReportBillHeadInfo.class);
            this.getModel().setValue("createorg", reportBillHeadInfo.getCreateOrgId());
            this.getModel().setValue("name", reportBillHeadInfo.getName());
            this.getModel().setValue("number", reportBillHeadInfo.getNumber());
            this.getModel().setValue("cloud", reportBillHeadInfo.getCloudId());
            this.getModel().setValue("anobj", reportBillHeadInfo.getAnObjId());
            this.getModel().setValue("description", reportBillHeadInfo.getDescription());
            this.getPageCache().put(PAGE_CACHE_TABLENAME, reportBillHeadInfo.getFileSourceTableName());
            // The source report id is cached after anobj is set, so the removal in propertyChanged
            // cannot undo it even if that set raises the event.
            if (IDStringUtils.idNotEmpty(reportBillHeadInfo.getSrcRptId())) {
                this.getPageCache().put(PAGE_CACHE_SRCRPTID, reportBillHeadInfo.getSrcRptId().toString());
            }
        } else {
            //默认选中传入的云
            String focusCloudId = (String)parameter.getCustomParam("focusCloudId");
            if (StringUtils.isNotEmpty(focusCloudId)) {
                this.getModel().setValue("cloud", focusCloudId);
            }
            String createOrgId = (String)parameter.getCustomParam("createorg");
            if (HRStringUtils.isNotEmpty(createOrgId)) {
                this.getModel().setValue("createorg", Long.valueOf(createOrgId));
            }
        }
        //动态更改控件metaData的方式设置编码的提示
        Map<String, Object> map = new HashMap<String, Object>(1);
        Map<String, Object> item = new HashMap<String, Object>(1);
        map.put("item", item);
        if (ReportCommonUtils.validateNumberByISVIsKD()) {
            item.put("emptytip", String.format(Locale.ROOT, ResManager.loadKDString("%s开头，支持英文小写、数字和下划线。", "ReportNewEditPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
        } else {
            item.put("emptytip", ResManager.loadKDString("仅支持英文小写、数字和下划线。", "ReportNewEditPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
        }
        this.getView().updateControlMetadata("number", map);
    }
    
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Only the VIEW value of reportStatus changes the form status; any other value is ignored.
        String reportStatus = (String)parameter.getCustomParam("reportStatus");
        if (StringUtils.isNotEmpty(reportStatus)) {
            if (OperationStatus.VIEW.toString().equals(reportStatus)) {
                parameter.setStatus(OperationStatus.valueOf(reportStatus));
            }
        }
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (OPEN_AN_OBJ_TREE_F7.equals(actionId)) {
            // The selector returns a map holding anObjId; a null or empty map leaves anobj
            // unchanged. Otherwise the new value goes through setValue, the path propertyChanged
            // watches to drop the cached source report id.
            Map<String, Long> returnData = ((HashMap<String, Long>)event.getReturnData());
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            this.getModel().setValue("anobj", returnData.get("anObjId"));
        }
    }
    
    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        // Runs on every release, whether or not data was returned; a new report is recognised by
        // the absence of billHeadInfo, the same test beforeBindData uses.
        String tableName = this.getPageCache().get(PAGE_CACHE_TABLENAME);
        String option = this.getPageCache().get(PAGE_CACHE_OPTION);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        //是否新建
        boolean isNewReport = (parameter.getCustomParam("billHeadInfo") == null ? true : false);
        //根据是否新建及操作类型清理临时数据源数据
        ReportFileSourceService.getInstance().clearFileSourceDataForNewReport(tableName, isNewReport, option);
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String changeKey = args.getProperty().getName();
        // Any change of analysis object discards the cached source report id, so the returned
        // header no longer carries it.
        if ("anobj".equals(changeKey)) {
            this.getPageCache().remove(PAGE_CACHE_SRCRPTID);
        }
    }
}
