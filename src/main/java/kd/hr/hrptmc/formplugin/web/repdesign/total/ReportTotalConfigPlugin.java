/*
 * Base of the total-row (hrptmc_totalrow) and total-column (hrptmc_totalcolumn) popups. The form
 * id picks the config: ReportTotalRowConfigBo or ReportTotalColConfigBo. beforeBindData loads the
 * opener's "reportTotalConfig" JSON into the fields named after the config's properties in lower
 * case; a config with subtotal dimensions offers the "dimFields" in the "dimfield" combo, and one
 * with index algorithms lists the "indexFields" in "entryentity" with their saved algorithm. On
 * "enter" the fields are read back into the config, whose JSON goes to the parent, and the popup
 * closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;

/**
 * 总计配置弹窗的基类
 */
public class ReportTotalConfigPlugin extends AbstractFormPlugin {

    /**
     * Property names of the config beans. Each is bound to the model field of the same name in
     * lower case, so dimField maps to dimfield.
     */
    private static final String DIM_FIELD = "dimField";

    private static final String INDEX_ALGORITHM_LIST = "indexAlgorithmList";

    /**
     * Entry holding one row per index field, with the columns indexfield, indexname and algorithm.
     */
    private static final String INDEX_ENTRY = "entryentity";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // An absent or empty parameter gives an empty JSON object, so every field is set to null
        // below.
        String configStr = (String) showParameter.getCustomParam("reportTotalConfig");
        JSONObject config = HRStringUtils.isEmpty(configStr) ? new JSONObject() : JSON.parseObject(configStr);
        // Properties come from bean introspection with Object excluded, so getClass is not among
        // them. Each remaining property needs a model field with its lower-cased name.
        for (PropertyDescriptor property : getConfigProperties()) {
            String name = property.getName();
            // The algorithm list fills the entry instead of a single field, so the generic
            // setValue is skipped for it.
            if (INDEX_ALGORITHM_LIST.equals(name)) {
                loadIndexAlgorithms(showParameter, config.getJSONArray(name));
                continue;
            }
            if (DIM_FIELD.equals(name)) {
                // 小计维度的下拉项
                List<FieldInfo> dimFields = SerializationUtils.fromJsonStringToList((String) showParameter.getCustomParam("dimFields"), FieldInfo.class);
                ComboEdit dimCombo = this.getControl(name.toLowerCase(Locale.ROOT));
                // Each FieldInfo becomes a combo item, with its name as the shown text and its
                // numberAlias as the stored value.
                dimCombo.setComboItems(dimFields.stream().map(field -> new ComboItem(field.getName(), field.getNumberAlias())).collect(Collectors.toList()));
            }
            // dimField also reaches this line, after its items have been set, so the saved alias
            // is assigned to a combo that already lists it.
            this.getModel().setValue(name.toLowerCase(Locale.ROOT), config.get(name));
        }
    }

    private void loadIndexAlgorithms(FormShowParameter showParameter, JSONArray indexAlgorithmList) {
        Map<String, String> algorithmMap = new HashMap<>(16);
        if (indexAlgorithmList != null) {
            // Saved algorithms are keyed by index field alias; if an alias appears twice, the
            // later algorithm wins.
            indexAlgorithmList.forEach(item -> algorithmMap.put(((JSONObject) item).getString("indexField"), ((JSONObject) item).getString("algorithm")));
        }
        List<FieldInfo> indexFields = SerializationUtils.fromJsonStringToList((String) showParameter.getCustomParam("indexFields"), FieldInfo.class);
        // Rows are created in one batch, one per index field in the given order, and then filled
        // by row index. An index field with no saved algorithm gets null.
        this.getModel().batchCreateNewEntryRow(INDEX_ENTRY, indexFields.size());
        for (int row = 0; row < indexFields.size(); row++) {
            FieldInfo indexField = indexFields.get(row);
            this.getModel().setValue("indexfield", indexField.getNumberAlias(), row);
            this.getModel().setValue("indexname", indexField.getName(), row);
            this.getModel().setValue("algorithm", algorithmMap.get(indexField.getNumberAlias()), row);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs after the enter operation completes; other operations return nothing and leave the
        // popup open.
        if (!"enter".equals(((AbstractOperate) args.getSource()).getOperateKey())) {
            return;
        }
        // Rebuilt entirely from the form fields; nothing from the incoming reportTotalConfig is
        // carried over.
        JSONObject config = new JSONObject();
        for (PropertyDescriptor property : getConfigProperties()) {
            String name = property.getName();
            if (INDEX_ALGORITHM_LIST.equals(name)) {
                // 只回传设置了算法的指标
                List<Map<String, String>> indexAlgorithmList = new ArrayList<>();
                for (DynamicObject row : this.getModel().getEntryEntity(INDEX_ENTRY)) {
                    // Rows with an empty algorithm are left out. For example, three index rows
                    // with one algorithm chosen send a one-element list.
                    if (HRStringUtils.isNotEmpty(row.getString("algorithm"))) {
                        Map<String, String> indexAlgorithm = new HashMap<>(2);
                        indexAlgorithm.put("indexField", row.getString("indexfield"));
                        indexAlgorithm.put("algorithm", row.getString("algorithm"));
                        indexAlgorithmList.add(indexAlgorithm);
                    }
                }
                config.put(name, indexAlgorithmList);
            } else {
                config.put(name, this.getModel().getValue(name.toLowerCase(Locale.ROOT)));
            }
        }
        // The map is converted to the config bean before serializing, so the parent receives JSON
        // shaped by the bean's properties.
        this.getView().returnDataToParent(SerializationUtils.toJsonString(config.toJavaObject(getConfigClass())));
        this.getView().close();
    }

    private Class<?> getConfigClass() {
        // Any form id other than hrptmc_totalrow selects the column config.
        return "hrptmc_totalrow".equals(this.getView().getFormShowParameter().getFormId())
                ? ReportTotalRowConfigBo.class : ReportTotalColConfigBo.class;
    }

    private PropertyDescriptor[] getConfigProperties() {
        try {
            // Called on every load and save; an introspection failure is rethrown unchecked.
            return Introspector.getBeanInfo(getConfigClass(), Object.class).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
