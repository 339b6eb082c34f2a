/*
 * Default methods for choosing base data as a parameter value. openParamF7 opens a modal lookup
 * list for the base data named in the arguments. getF7CallBack turns the rows chosen there into
 * the map that is sent back to the designer control.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * 参数值的基础资料选择（F7）：按参数的基础资料（baseDataNum）打开列表，回调标识为"前缀!基础资料!参数序号"，
 * 选中的数据发回报表设计控件
 */
public interface IF7Control {

    /**
     * @param args 参数JSON：baseDataNum 基础资料编码，index 参数序号
     */
    default void openParamF7(AbstractFormPlugin plugin, String args, String prefix) {
        // args must be a JSON object. index can be any JSON value and is joined into the callback
        // id as its string form.
        Map<String, Object> argsMap = SerializationUtils.fromJsonString(args, Map.class);
        String baseDataNum = (String) argsMap.get("baseDataNum");
        ListShowParameter parameter = ShowFormHelper.createShowListForm(baseDataNum, true);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback id joins the prefix, the base data number and the parameter index with "!".
        // For example, prefix "f7", base data "bd_a" and index 3 give "f7!bd_a!3", so the last two
        // parts can be split off for getF7CallBack.
        parameter.setCloseCallBack(new CloseCallBack(plugin, prefix + "!" + baseDataNum + "!" + argsMap.get("index")));
        plugin.getView().showForm(parameter);
    }

    /**
     * 选中数据的回调：{method: "selectParamF7", baseDataNum, index, baseDataList: [{id, name, number}], time}
     */
    default Object getF7CallBack(String baseDataNum, String index, ClosedCallBackEvent evt) {
        ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
        List<Map<String, String>> baseDataList = new ArrayList<>(10);
        // A null return, as from a list closed without a choice, gives an empty baseDataList
        // rather than a missing key.
        for (ListSelectedRow row : rows == null ? new ListSelectedRowCollection() : rows) {
            Map<String, String> baseData = new HashMap<>(4);
            baseData.put("id", String.valueOf(row.getPrimaryKeyValue()));
            // Name and number come from the selected row itself, with no further query.
            baseData.put("name", row.getName());
            baseData.put("number", row.getNumber());
            baseDataList.add(baseData);
        }
        Map<String, Object> dataMap = new HashMap<>(8);
        dataMap.put("method", "selectParamF7");
        dataMap.put("baseDataNum", baseDataNum);
        dataMap.put("index", index);
        dataMap.put("baseDataList", baseDataList);
        // time is the current Date, so each returned map differs even when the same rows are
        // chosen again.
        dataMap.put("time", new Date());
        return dataMap;
    }
}
