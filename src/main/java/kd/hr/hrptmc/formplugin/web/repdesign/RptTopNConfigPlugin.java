/*
 * Configures TopN for a display scheme in a popup. It prefills the sort method and count from the
 * "topNInfo" JSON parameter. It warns when "displayName" says another item already has TopN
 * configured. On "ok" it returns a JSON map holding the passed-through "numberAlias" and the new
 * serialized TopNInfo.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.TopNInfo;

/**
 * 展示方案设计-TopN配置弹框
 *
 */
public final class RptTopNConfigPlugin extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		String topNInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("topNInfo");
		String displayName = (String) this.getView().getFormShowParameter().getCustomParam("displayName");
		if(HRStringUtils.isNotEmpty(topNInfoStr)){
			TopNInfo topNInfo = (TopNInfo) SerializationUtils.fromJsonString(topNInfoStr, TopNInfo.class);
			// getO fills the sort method and getN fills the number; the same pair is rebuilt into
			// a TopNInfo on "ok".
			this.getModel().setValue("sortmethod", topNInfo.getO());
			this.getModel().setValue("number", topNInfo.getN());
		}
		//已配置过TopN的名称，有值时显示替换提醒
		if(HRStringUtils.isNotEmpty(displayName)){
			Label tip = this.getControl("tip");
			// Both placeholders receive the same displayName, naming the item whose TopN
			// configuration will be replaced.
			tip.setText(String.format(ResManager.loadKDString("检测到【%1$s】已配置过TopN，如您配置新的TopN，"
					+ "会替换【%2$s】的配置","RptTopNConfigPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]), displayName,displayName));
		}else{
			//未配置过TopN时隐藏提醒
			this.getView().setVisible(Boolean.FALSE, "tipflex");
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate)args.getSource();
		String operateKey = op.getOperateKey();
		// The result is returned to the parent before the "ok" operation itself runs; this handler
		// does not close the view.
		if(HRStringUtils.equals(operateKey, "ok")){
			String sortMethod = (String)this.getModel().getValue("sortmethod");
			int number = (int)this.getModel().getValue("number");
			TopNInfo topNInfo = new TopNInfo(sortMethod, number);
			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			//返回topN配置参数
			returnMap.put("numberAlias", this.getView().getFormShowParameter().getCustomParam("numberAlias"));
			returnMap.put("topNInfo",SerializationUtils.toJsonString(topNInfo));
			// The parent receives the map as a JSON string, and numberAlias is copied unchanged
			// from the show parameter.
			this.getView().returnDataToParent(SerializationUtils.toJsonString(returnMap));
		}
	}
}
