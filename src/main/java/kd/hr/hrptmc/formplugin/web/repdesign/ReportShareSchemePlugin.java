/*
 * Edits who a report scheme is shared with. The user picker always excludes the current user, and
 * a new record is prefilled with the scheme and report ids passed by the caller. After a save it
 * calls ReportPreViewService.shareScheme with true when at least one user is chosen and false
 * otherwise. It then returns a map with the scheme id and the chosen user ids to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;

@ExcludeFromJacocoGeneratedReport
public final class ReportShareSchemePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        // The filter lambda runs on each F7 open, so it reads the current user id at that moment.
        BasedataEdit basedataEdit = this.getControl("userfield");
        basedataEdit.addBeforeF7SelectListener(paramBeforeF7SelectEvent ->
                paramBeforeF7SelectEvent.addCustomQFilter(
                        new QFilter("id",
                                "<>",
                                RequestContext.get().getCurrUserId())));
        super.registerListener(evt);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        BaseShowParameter formShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        Object pkId = formShowParameter.getPkId();
        // Only a record without a primary key gets scheme and rptmanage from the custom
        // parameters; opening an existing record keeps its stored values.
        if (pkId == null) {
            Object schemeId = formShowParameter.getCustomParam("schemeId");
            Object rptManageId = formShowParameter.getCustomParam("rptManageId");
            this.getModel().setValue("scheme", schemeId);
            this.getModel().setValue("rptmanage", rptManageId);
        }
        super.afterCreateNewData(evt);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
       AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        // The schemeId parameter must be a numeric string because it is parsed with
        // Long.parseLong, for example "1001" becomes 1001L.
        if (HRStringUtils.equals(operateKey, "save") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            BaseShowParameter formShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
            Map<String, Object> dataMap= Maps.newHashMapWithExpectedSize(16);
            String schemeId = (String) formShowParameter.getCustomParam("schemeId");
            dataMap.put("id", schemeId);
            MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection)this.getModel().getValue("userfield");
            if (value != null && value.size() > 0) {
                // Each row of the multi-basedata collection holds the user id under
                // fbasedataid_id. An empty selection sends an empty list instead of null, so the
                // parent always receives a userIds list.
                List<Object> ids = value.stream().map((row) ->
                        row.get("fbasedataid_id")).collect(Collectors.toList());
                dataMap.put("userIds", ids);
                ReportPreViewService.shareScheme(Long.parseLong(schemeId), true);
            } else {
                ReportPreViewService.shareScheme(Long.parseLong(schemeId), false);
                dataMap.put("userIds", new ArrayList<>());
            }
            this.getView().returnDataToParent(dataMap);

        }
    }
}
