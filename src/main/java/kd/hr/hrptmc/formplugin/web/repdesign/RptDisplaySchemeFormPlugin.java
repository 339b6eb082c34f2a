/*
 * Edits a display scheme whose child entries (name, description, default flag) fill the grid
 * "entryentity". The scheme comes from the "rptDisplaySchemeInfo" show parameter, and every edit
 * is mirrored into a JSON copy kept in the page cache under the same key. Each handler reads that
 * copy through getRptDisplaySchemeInfo, changes it and writes it back. Grid rows and children are
 * matched by list position (seq minus one) or by locale name. Child popups return through
 * closedCallBack, and "enter" hands the whole scheme back to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

/**
 * 展示方案设计界面插件
 *
 */
public final class RptDisplaySchemeFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener, DisplayConstants {

    /**
     * Field key of the per-row default checkbox; the handlers below keep it set on at most one
     * row.
     */
    private static final String FIELD_DEFAULT = "default";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hyperlink clicks in the grid, such as on the name column, are routed to hyperLinkClick.
        EntryGrid roleList = this.getControl("entryentity");
        roleList.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // In "view" status the enable switch and the advanced container are disabled and its
        // toolbar is hidden, so the scheme cannot be edited.
        String status = (String) this.getView().getFormShowParameter().getCustomParam("reportStatus");
        if ("view".equals(status)) {
            getView().setEnable(Boolean.FALSE, "enable", "advconap");
            getView().setVisible(Boolean.FALSE, "advcontoolbarap");
        }
        String param =(String) this.getView().getFormShowParameter().getCustomParam("rptDisplaySchemeInfo");
        // Without the parameter the form keeps its defaults and the grid is not rebuilt.
        if(HRStringUtils.isNotEmpty(param)){
            RptDisplaySchemeInfo rptDisplaySchemeInfo = (RptDisplaySchemeInfo) SerializationUtils.fromJsonString(param, RptDisplaySchemeInfo.class);
            this.getModel().setValue("enable", rptDisplaySchemeInfo.getEnable());
            if(CollectionUtils.isNotEmpty(rptDisplaySchemeInfo.getChildren())){
                handleEntry(rptDisplaySchemeInfo);
            }
        }
    }

    /**
     * Returns every row index from 0 to rowCount-1, e.g. 3 gives {0,1,2}, so all rows are deleted.
     */
    private int[] getIntArray(int rowCount) {
        int[] intArray = new int[rowCount];
        for (int index = 0; index < intArray.length; index++) {
            intArray[index] = index;
        }
        return intArray;
    }
    /**
     * Replaces all grid rows with the scheme's children in list order, so row i corresponds to
     * child i, which the index-based handlers below rely on.
     */
    private void handleEntry(RptDisplaySchemeInfo rptDisplaySchemeInfo) {
        AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        if (rowCount > 0) {
            this.getModel().deleteEntryRows("entryentity", this.getIntArray(rowCount));
        }
        TableValueSetter tvs = new TableValueSetter(new String[0]);
        tvs.addField("name", new Object[0]);
        tvs.addField("description", new Object[0]);
        tvs.addField("default", new Object[0]);
        for(RptDisplaySchemeEtyInfo inf:rptDisplaySchemeInfo.getChildren()){
            tvs.addRow(new Object[]{inf.getName(), inf.getDescription(), inf.getDef()});
        }
        // Rows are created between beginInit and endInit so loading counts as initialization
        // rather than user edits; updateView then redraws the grid.
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("entryentity", tvs);
        dataModel.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Prefers the cached copy, which holds earlier edits, and falls back to the show parameter
     * until the first edit has been cached.
     */
    private RptDisplaySchemeInfo getRptDisplaySchemeInfo() {
        String rptDisplaySchemeInfoStr = this.getPageCache().get("rptDisplaySchemeInfo");
        if(StringUtils.isEmpty(rptDisplaySchemeInfoStr)){
            rptDisplaySchemeInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("rptDisplaySchemeInfo");
        }
        return (RptDisplaySchemeInfo) SerializationUtils.fromJsonString(rptDisplaySchemeInfoStr, RptDisplaySchemeInfo.class);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String prop = args.getProperty().getName();
        // The scheme is deserialized on every property change, including fields not handled below.
        RptDisplaySchemeInfo rptDisplaySchemeInfo = getRptDisplaySchemeInfo();
        // Only the first change in the set is used; its row index selects the child at the same
        // list position.
        ChangeData changeData = args.getChangeSet()[0];
        if (HRStringUtils.equals(FIELD_DEFAULT, prop)) {
            boolean isDefault = (boolean) changeData.getNewValue();
            rptDisplaySchemeInfo.getChildren().get(changeData.getRowIndex()).setDef(isDefault?"1":"0");
            // Checking one row clears all others, e.g. with three rows and row 1 checked, rows 0
            // and 2 become false and their children "0"; unchecking clears only that row.
            if (isDefault) {
                DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("entryentity");
                for (int i = 0; i < movedEntryEntities.size(); i++) {
                    if (i != changeData.getRowIndex()) {
                        getModel().setValue(FIELD_DEFAULT, false, i);
                        rptDisplaySchemeInfo.getChildren().get(i).setDef("0");
                    }
                }
            }
            this.getPageCache().put("rptDisplaySchemeInfo", SerializationUtils.toJsonString(rptDisplaySchemeInfo));
        }else if (HRStringUtils.equals("description", prop)) {
            // The multilingual description arrives as locale rows, which are turned into a
            // localeid-to-text map and stored as a LocaleString; a repeated localeid would make
            // toMap throw.
            LocaleDynamicObjectCollection description = (LocaleDynamicObjectCollection)changeData.getNewValue();
            Map<String, String>  values = description.stream().collect(Collectors.toMap(obj -> (obj).getString("localeid"), obj -> (obj).getString("description")));
            rptDisplaySchemeInfo.getChildren().get(changeData.getRowIndex()).setDescription(LocaleString.fromMap(values));
            this.getPageCache().put("rptDisplaySchemeInfo", SerializationUtils.toJsonString(rptDisplaySchemeInfo));
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        if ("add".equals(opKey)) {
            DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("entryentity");
            // The current row count is passed as the index, so the popup targets a position after
            // the last row.
            ReportManagePopUtil.openDisplaySchemeEntryPop(this,movedEntryEntities.size());
        } else if ("enter".equals(opKey)) {
            RptDisplaySchemeInfo rptDisplaySchemeInfo = getRptDisplaySchemeInfo();
            // The boolean switch is stored on the scheme as "1" or "0" before it is returned.
            rptDisplaySchemeInfo.setEnable(((boolean) this.getModel().getValue("enable"))?"1":"0");
            this.getView().returnDataToParent(rptDisplaySchemeInfo);
            this.getView().close();
        } else if ("deleteentry".equals(opKey)) {
            RptDisplaySchemeInfo rptDisplaySchemeInfo = getRptDisplaySchemeInfo();
            //按表格中剩余行的名称同步方案子项，支持同时删除多行
            DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("entryentity");
            // Children are matched to rows by locale name, so the duplicate-name check in
            // closedCallBack keeps this match unambiguous.
            List<String> nameList =movedEntryEntities.stream().map(dy -> dy.getString("name")).collect(Collectors.toList());
            rptDisplaySchemeInfo.getChildren().removeIf(info -> !nameList.contains(info.getName().getLocaleValue()));
            // 剩余子项按表格行重新编号，seq-1即行号
            for (int i = 0; i < rptDisplaySchemeInfo.getChildren().size(); i++) {
                rptDisplaySchemeInfo.getChildren().get(i).setSeq(i + 1);
            }
            this.getPageCache().put("rptDisplaySchemeInfo", SerializationUtils.toJsonString(rptDisplaySchemeInfo));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only results from the child popup with data are handled; a null return leaves grid and
        // cache unchanged.
        if (HRStringUtils.equals("setdisplayschemeety", evt.getActionId()) && null != evt.getReturnData()) {
            RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo = (RptDisplaySchemeEtyInfo) evt.getReturnData();
            RptDisplaySchemeInfo rptDisplaySchemeInfo = getRptDisplaySchemeInfo();
            DynamicObjectCollection entryEntities = getModel().getEntryEntity("entryentity");
            List<String> nameList =entryEntities.stream().map(dy -> dy.getString("name")).collect(Collectors.toList());
            // seq on the returned child is 1-based. When it points at an existing row, that row's
            // own name is dropped from the list, so keeping an unchanged name does not count as a
            // duplicate; e.g. editing seq 2 removes nameList index 1.
            int seq = rptDisplaySchemeEtyInfo.getSeq()-1;
            if(entryEntities.size()>seq){
                nameList.remove(seq);
            }
            // The duplicate check runs before any change, so a rejected name leaves the grid and
            // the cache untouched.
            if (nameList.contains(rptDisplaySchemeEtyInfo.getName().getLocaleValue())) {
                throw new KDBizException(ResManager.loadKDString("已存在同名的显示方案，请修改名称。",
                        "RptDisplaySchemeFormPlugin_1",
                        "hrmp-hrptmc-formplugin", new Object[0]));
            }
            getModel().beginInit();
            // A new default first clears the flag on every existing child and on its row at seq-1,
            // then the returned child is written with its own flag.
            if("1".equals(rptDisplaySchemeEtyInfo.getDef())){
                rptDisplaySchemeInfo.getChildren().forEach(info -> {
                    info.setDef("0");
                    getModel().setValue("default", "0", info.getSeq()-1);
                });
            }
            // The child is stored at index seq in the scheme and then mirrored into the grid row.
            rptDisplaySchemeInfo.setChild(seq, rptDisplaySchemeEtyInfo);
            updateEntry(rptDisplaySchemeEtyInfo);
            getModel().endInit();
            // Values were set during init, so the grid is redrawn explicitly before the updated
            // scheme is cached.
            getView().updateView("entryentity");
            this.getPageCache().put("rptDisplaySchemeInfo", SerializationUtils.toJsonString(rptDisplaySchemeInfo));
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if ("name".equals(evt.getFieldName())) {
            int rowIndex = evt.getRowIndex();
            // The clicked row index is passed so the popup edits that existing entry.
            ReportManagePopUtil.openDisplaySchemeEntryPop(this,rowIndex);
        }
    }

    /**
     * An existing row at seq-1 is overwritten; otherwise a new row is appended at the end,
     * whatever seq is.
     */
    private void updateEntry(RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo) {
        int seq = rptDisplaySchemeEtyInfo.getSeq()-1;
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("entryentity");
        if(movedEntryEntities.size()>seq){
            getModel().setValue("name", rptDisplaySchemeEtyInfo.getName(), seq);
            getModel().setValue("description", rptDisplaySchemeEtyInfo.getDescription(), seq);
            getModel().setValue(FIELD_DEFAULT, "1".equals(rptDisplaySchemeEtyInfo.getDef()), seq);
        }else{
            int i = getModel().createNewEntryRow("entryentity");
            getModel().setValue("name", rptDisplaySchemeEtyInfo.getName(), i);
            getModel().setValue("description", rptDisplaySchemeEtyInfo.getDescription(), i);
            getModel().setValue(FIELD_DEFAULT, "1".equals(rptDisplaySchemeEtyInfo.getDef()), i);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Clearing the changed flag stops the close from being treated as leaving unsaved edits.
        this.getModel().setDataChanged(false);
    }
}
